/*
 * Drives the cave scene's reactions to touches and finished animations on top of
 * AnimalsDrawThread. A touch-down on an animal swaps its idle drawable for an action drawable
 * chosen by id. For the bear it also starts the cave bear process, which finishes only when
 * bear_action_pos_phase2 ends. Tree drawables are visible only between touch-down and touch-up.
 * Animation-end events hide spent puff and show drawables.
 */
package com.solletia.ecotales.forest.presentation;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.support.Log;
import com.solletia.ecotales.forest.support.suParams;

public class ScrCave extends AnimalsDrawThread {

    private static final String TAG = "ScrCave";

    public ScrCave(SurfaceHolder rSurfaceH, GameView irGameView, Handler irMessageH, int inStatus, int inConfig, Bundle irSavedState) {
        super(rSurfaceH, irGameView, irMessageH, inStatus, inConfig, irSavedState);
        Log.d(TAG, "constructor");
    }

    @Override
    protected int getThreadID() {
        return scrID_Cave;
    }

    @Override
    protected void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable) {
        // The inherited handler runs first, so base-class touch handling happens before any
        // scene-specific drawable swap.
        super.objectTouchDownEvent(irEvent, irDrawable);

        if (irDrawable.gsID.equals("owl")) {
            irDrawable.hide();
            showDrawable("owl_action_pos");
        } else if (irDrawable.gsID.equals("hedgehog")) {
            irDrawable.hide();
            showDrawable("hedgehog_action_pos");
        } else
            if (irDrawable.gsID.equals("racoon")) {
            irDrawable.hide();
            showDrawable("racoon_action_pos");
        } else
            if (irDrawable.gsID.equals("bear_body")) {
            // The bear is the only cave animal tied to a process; processStarted here is paired
            // with processFinished in objectEndAnimEvent when bear_action_pos_phase2 ends.
            irDrawable.hide();
            hideDrawable("bear_hurray");
            showDrawable("bear_chopper_puff");
            processStarted(suParams.processID_Cave_Bear);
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


        // Ids are matched by suffix, so every id ending in _puff, including bear_chopper_puff, is
        // hidden once its animation ends; the exact bear_action_pos_phase2 check sits between the
        // suffix checks without being shadowed, because that id ends in neither suffix.
        if (irEvent.grDrawable.gsID.endsWith("_puff")) {
            irEvent.grDrawable.hide(true);
        } else if (irEvent.grDrawable.gsID.equals("bear_action_pos_phase2")) {
            processFinished(suParams.processID_Cave_Bear);
        } else if (irEvent.grDrawable.gsID.endsWith("_show")) {
            irEvent.grDrawable.hide(true);
        }
    }

    @Override
    protected void initShowAnimals() {
        super.initShowAnimals();

        // Each call pairs an animal's show drawable with its puff drawable; these show ids are the
        // ones the _show branch above hides when their animation ends.
        initAnimal("owl_show", "owl_puff");
        initAnimal("bear_show", "bear_puff");
        initAnimal("hedgehog_show", "hedgehog_puff");
        initAnimal("racoon_show", "racoon_puff");
    }
}
