/*
 * Drives the forest scene: touching the squirrel, racehog, hedgehog or rabbit hides the idle
 * drawable, starts an action drawable and opens that animal's process. Animation-end events chain
 * the next step and call processFinished at each run's final drawable. Two counters keep per-run
 * state: the squirrel replays its action until part4 has ended three times, and the rabbit picks
 * each upward jump from how many landings it has made. Trees are shown and sound only while held.
 */
package com.solletia.ecotales.forest.presentation;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.engine.DOMovingObject;
import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.support.Log;
import com.solletia.ecotales.forest.support.suParams;

public class ScrForest extends AnimalsDrawThread {
    private static final String TAG = "ScrForest";

    /**
     * Counts finished rabbit_action_down animations since the last rabbit touch; it selects which
     * upward animation follows each landing.
     */
    private int gnRabbitJumpCount;
    /**
     * Counts completed squirrel_action_pos_part4 animations since the last squirrel touch; three
     * of them end the squirrel process.
     */
    private int gnSwingCount;

    public ScrForest(SurfaceHolder rSurfaceH, GameView irGameView, Handler irMessageH, int inStatus, int inConfig, Bundle irSavedState) {
        super(rSurfaceH, irGameView, irMessageH, inStatus, inConfig, irSavedState);
        Log.d(TAG, "constructor");
    }

    @Override
    protected int getThreadID() {
        return scrID_Forest;
    }

    @Override
    protected void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable) {
        super.objectTouchDownEvent(irEvent, irDrawable);

        // Each animal branch hides the tapped idle drawable, shows its first action drawable and
        // calls processStarted; squirrel and rabbit also reset their counters here so a new run
        // starts from zero.
        if (irDrawable.gsID.equals("squirrel")) {
            irDrawable.hide();
            gnSwingCount = 0;
            showDrawable("squirrel_action_pos_part1");
            processStarted(suParams.processID_Forest_Squirrel);

        } else if (irDrawable.gsID.equals("racehog")) {
            irDrawable.hide();
            showDrawable("racehog_action_pos_phase1");
            processStarted(suParams.processID_Forest_Hog);

        } else if (irDrawable.gsID.equals("hedgehog")) {
            irDrawable.hide();
            showDrawable("hedgehog_action_pos");
            processStarted(suParams.processID_Forest_Hedgehog);

        } else if (irDrawable.gsID.equals("rabbit")) {
            irDrawable.hide();
            gnRabbitJumpCount = 0;
            showDrawable("rabbit_action_pos");
            processStarted(suParams.processID_Forest_Rabbit);

        } else if (irDrawable.gsID.startsWith("tree_")) {
            //show tree and start sound
            irDrawable.gbVisible = true;
            irDrawable.playSound();
        }
    }

    //segui kliknut
    @Override
    protected void objectTouchUpEvent(TouchGameEventUp irEvent, DrawableObject irDrawable) {
        super.objectTouchUpEvent(irEvent, irDrawable);

        if (irDrawable.gsID.startsWith("tree_")) {
            //hide tree
            irDrawable.gbVisible = false;
        }
    }

    //koniec animacie
    @Override
    protected void objectEndAnimEvent(DrawThread.EndAnimationEvent irEvent) {
        super.objectEndAnimEvent(irEvent);

        // Squirrel loop: each end of part4 increments gnSwingCount and hides part4. Example: after
        // a touch the count is 0; the first end makes it 1 and re-shows part1, the second makes it
        // 2 and re-shows part1, the third makes it 3, shows squirrel_puff and finishes the
        // process.
        if (irEvent.grDrawable.gsID.equals("squirrel_action_pos_part4")) {
            gnSwingCount = gnSwingCount + 1;
            irEvent.grDrawable.hide();
            if (gnSwingCount >= 3) {
                showDrawable("squirrel_puff");
                processFinished(suParams.processID_Forest_Squirrel);

            } else {
                // Repeats clear gbPlaySound on part1 after showing it; if the map has no part1
                // entry the re-show is skipped.
                DOMovingObject lrMO = (DOMovingObject) grDrawableMap.get("squirrel_action_pos_part1");
                if (lrMO != null) {
                    lrMO.show();
                    lrMO.gbPlaySound = false;
                }
            }
        } else if (irEvent.grDrawable.gsID.equals("squirrel_action_neg_phase2")) {
            // The squirrel process has two finishing points here: the part4 loop above and the end
            // of squirrel_action_neg_phase2.
            processFinished(suParams.processID_Forest_Squirrel);
        } else if (irEvent.grDrawable.gsID.equals("racehog_action_pos_phase4_car")) {
            processFinished(suParams.processID_Forest_Hog);
        } else if (irEvent.grDrawable.gsID.equals("hedgehog_puff")) {
            irEvent.grDrawable.hide(true);
        } else if (irEvent.grDrawable.gsID.equals("hedgehog_hallway")) {
            irEvent.grDrawable.hide(true);
        } else if  (irEvent.grDrawable.gsID.equals("hedgehog_door_close")) {
            irEvent.grDrawable.hide(true);
            processFinished(suParams.processID_Forest_Hedgehog);
        } else
        if (irEvent.grDrawable.gsID.equals("trampoline")) {
            irEvent.grDrawable.hide(true);
            showDrawable("rabbit");
            showDrawable("trampolin_puff");
        } else  if (irEvent.grDrawable.gsID.equals("rabbit_action_down")) {
            irEvent.grDrawable.hide(true);
            // The jump count picks the next rise: 0 gives rabbit_action_up, 1 gives
            // rabbit_action_rotate1_up, 2 gives rabbit_action_rotate3_up, and 3 or more go back to
            // rabbit_action_up; the count grows only after the choice, so each landing sees the
            // value from before it.
            if (gnRabbitJumpCount == 1)
                showDrawable("rabbit_action_rotate1_up");
            else if (gnRabbitJumpCount == 2)
                showDrawable("rabbit_action_rotate3_up");
            else
                showDrawable("rabbit_action_up");
            gnRabbitJumpCount = gnRabbitJumpCount + 1;
        } else if (irEvent.grDrawable.gsID.equals("rabbit_action_rotate2_down")) {
            irEvent.grDrawable.hide(true);
            // After the rotate2 landing the rabbit rises with the plain upward animation, and this
            // path leaves gnRabbitJumpCount unchanged.
            showDrawable("rabbit_action_up");
        } else if (irEvent.grDrawable.gsID.equals("rabbit_action_jump_away2")) {
            irEvent.grDrawable.hide(true);
            // Only the end of rabbit_action_jump_away2 closes the rabbit process opened on
            // touch-down.
            processFinished(suParams.processID_Forest_Rabbit);
        } else if (irEvent.grDrawable.gsID.endsWith("_show")) {
            irEvent.grDrawable.hide(true);
        }
    }

    @Override
    protected void initShowAnimals() {
        super.initShowAnimals();

        initAnimal("rabbit_show", "rabbit_puff");
        initAnimal("hedgehog_show", "hedgehog_puff");
        initAnimal("squirrel_show", "squirrel_puff");
        initAnimal("racehog_show", "racehog_puff");
    }
}
