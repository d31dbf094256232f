/*
 * Handles the meadow scene: sparrows and the moose swap to action drawables on touch, trees show
 * and sound while held, and two mole actions share the scene. The mole jump and the mole rocket
 * exclude each other through two flags, set on touch and both cleared only when mole_jump_puff
 * finishes. The moose and rocket runs are bracketed by processStarted and processFinished. The two
 * moles share one show entry, moles_show, which getDrawableIDForAnimalID expands into both mole
 * show drawables.
 */
package com.solletia.ecotales.forest.presentation;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.support.su2D;
import com.solletia.ecotales.forest.support.suParams;

public class ScrMeadow extends AnimalsDrawThread {
    /**
     * Set by a rocket touch and cleared together with gbMoleJumpInProgress when mole_jump_puff
     * ends; while it is set, mole jump touches are ignored and a finished jump does not show its
     * own puff.
     */
    private boolean gbRocketInProgress = false;
    private boolean gbMoleJumpInProgress = false;

    public ScrMeadow(SurfaceHolder rSurfaceH, GameView irGameView, Handler irMessageH, int inStatus, int inConfig, Bundle irSavedState) {
        super(rSurfaceH, irGameView, irMessageH, inStatus, inConfig, irSavedState);

    }

    @Override
    protected int getThreadID() {
        return scrID_Meadow;
    }

    @Override
    protected void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable) {
        super.objectTouchDownEvent(irEvent, irDrawable);

        if (irDrawable.gsID.equals("sparrow_left")) {
            //hide sparrow
            hideDrawable("sparrow_left");
            //show sparrow
            showDrawable("sparrow_left_action_pos");

        } else if (irDrawable.gsID.equals("sparrow_center")) {
            //hide sparrow
            hideDrawable("sparrow_center");
            //show sparrow
            showDrawable("sparrow_center_action_pos");

        } else if (irDrawable.gsID.equals("sparrow_right")) {
            //hide sparrow
            hideDrawable("sparrow_right");
            //show sparrow
            showDrawable("sparrow_right_action_pos");

        } else if (irDrawable.gsID.equals("moose")) {
            //hide moose
            hideDrawable("moose");
            //show action moose
            showDrawable("moose_action_pos");
            processStarted(suParams.processID_Meadow_Moose);
        } else if (irDrawable.gsID.equals("mole_jump"))    {
            //mole wont jump if rocket in progress
            if (!gbRocketInProgress) {
                irDrawable.hide();
                gbMoleJumpInProgress = true;
                hideDrawable("mole_jump_hurray");
                showDrawable("mole_jump_action_pos");
           }
        } else if (irDrawable.gsID.equals("mole_rocket"))    {
            // A rocket touch also hides the idle mole_jump and starts mole_jump_action_pos; when
            // that jump ends, its puff is skipped because gbRocketInProgress is true, and
            // mole_jump_puff is shown instead when mole_rocket_action_pos ends.
            if (!gbMoleJumpInProgress) {
                irDrawable.hide();
                gbRocketInProgress = true;
                processStarted(suParams.processID_Meadow_Mole_Rocket);
                //show action mole rocket
                showDrawable("mole_rocket_action_pos");
                hideDrawable("mole_jump_hurray");
                hideDrawable("mole_jump");
                //show additional jump - rocketman
                showDrawable("mole_jump_action_pos");
            }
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

        // MOLE
        if (irEvent.grDrawable.gsID.equals("mole_jump_action_pos")) {
            irEvent.grDrawable.hide();
            if (!gbRocketInProgress)
                showDrawable("mole_jump_puff");

        }
        else
        if (irEvent.grDrawable.gsID.equals("mole_jump_puff")) {
            // This is the only place either mole flag is cleared, so a run of either kind blocks
            // the other until this puff's animation ends.
            irEvent.grDrawable.hide(true);
            gbRocketInProgress = false;
            gbMoleJumpInProgress = false;
        }
        else
        if (irEvent.grDrawable.gsID.equals("mole_rocket_action_pos")) {
            showDrawable("mole_jump_puff");
        }

        else if (irEvent.grDrawable.gsID.equals("moose_action_pos")) {
            processFinished(suParams.processID_Meadow_Moose);
        }

        //mole rocket fly
        else if (irEvent.grDrawable.gsID.equals("mole_rocket_fly")) {
            // Any of these three fly ids finishing closes the rocket process opened on the rocket
            // touch.
            irEvent.grDrawable.hide();
            processFinished(suParams.processID_Meadow_Mole_Rocket);
        }
        else if (irEvent.grDrawable.gsID.equals("mole_rocket_fly2_2")) {
            irEvent.grDrawable.hide();
            processFinished(suParams.processID_Meadow_Mole_Rocket);
        }
        else if (irEvent.grDrawable.gsID.equals("mole_rocket_fly3_2")) {
            irEvent.grDrawable.hide();
            processFinished(suParams.processID_Meadow_Mole_Rocket);
        }

        else if (irEvent.grDrawable.gsID.endsWith("rocket_phase1")) {
            // Matched by suffix, so any drawable whose id ends in rocket_phase1 hides itself and
            // launches one fly animation.
            irEvent.grDrawable.hide(true);
            //show any rocket
            switch (su2D.randomInt(0,3)) {
                case 1: showDrawable("mole_rocket_fly2"); break;
                case 2: showDrawable("mole_rocket_fly3"); break;
                default: showDrawable("mole_rocket_fly");
            }

        } else if (irEvent.grDrawable.gsID.endsWith("_show")) {
            irEvent.grDrawable.hide(true);
        }
    }

    @Override
    protected void initShowAnimals() {
        super.initShowAnimals();

        initAnimal("sparrow_left_show", "sparrow_left_puff");
        initAnimal("sparrow_center_show", "sparrow_center_puff");
        initAnimal("sparrow_right_show", "sparrow_right_puff");
        initAnimal("moose_show", "moose_puff");

        //moles with rocket puff
        init2Animal("moles_show", "mole_rocket_puff", "mole_jump_puff");
    }

    @Override
    protected String getDrawableIDForAnimalID(String isAnimalID) {
        // For moles_show both mole show drawables are shown here and null is returned in place of
        // a single drawable id; every other id uses the inherited mapping.
        if (TextUtils.equals(isAnimalID, "moles_show"))  {
            showAnimal("mole_rocket_show");
            showAnimal("mole_jump_show");
            return null;
        } else {
            return super.getDrawableIDForAnimalID(isAnimalID);
        }
    }
}
