/*
 * Runs the forest preview screen, which offers buying the full version and a statistics view. A
 * buy tap disables all drawables and asks the message handler for the purchase. When
 * buyDialogClosedEvent reports the result, evaluateFullVersion either re-enables the drawables or
 * shows the loading drawable, releases memory and sends message 20. onResume runs the same check
 * with the game view's flag, so an already bought game goes straight to the loading path.
 */
package com.solletia.ecotales.forest.presentation;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.event.BuyDialogClosedEvent;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.support.Log;

public class ScrForestPreview extends GameDrawThread {
    private final static String TAG = "ScrForestPreview";

    public ScrForestPreview(SurfaceHolder irSurfaceH, GameView irGameView, Handler irMessageH, int inStatus, int inConfig, Bundle irSavedState) {
        super(irSurfaceH, irGameView, irMessageH, inStatus, inConfig, irSavedState);
        Log.d(TAG, "constructor");
    }

    @Override
    protected int getThreadID() {
        return scrID_ForestPreview;
    }

    @Override
    protected void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable) {
        super.objectTouchDownEvent(irEvent, irDrawable);

        if (irDrawable.gsID.equals("btn_buygame")) {
            irDrawable.hide();
            showDrawable("btn_buygame_pressed");
        } else if (irDrawable.gsID.equals("btn_stats")) {
            //show button
            irDrawable.hide();
            showDrawable("btn_stats_pressed");
        }
    }

    //segui kliknut
    @Override
    protected void objectTouchUpEvent(TouchGameEventUp irEvent, DrawableObject irDrawable) {
        super.objectTouchUpEvent(irEvent, irDrawable);

        // Releasing pageturn_back_on hides the gray overlay and both the normal and pressed buy
        // buttons.
        if (irDrawable.gsID.equals("pageturn_back_on")) {
            hideDrawable("gray_background");
            hideDrawable("btn_buygame_pressed");
            hideDrawable("btn_buygame");
        } else if (irDrawable.gsID.equals("btn_buygame")) {
            hideDrawable("btn_buygame_pressed");
            //show
            irDrawable.show();
            // Drawables stay disabled until evaluateFullVersion runs from buyDialogClosedEvent
            // with the purchase result.
            setAllDrawableEnable(false);
            sendMsg(thrMsg_BuyFullVersion);
        } else if (irDrawable.gsID.equals("btn_stats")) {
            irDrawable.show();
            hideDrawable("btn_stats_pressed");
            showDrawable("option_background");
            // Switches the thread into the statistics state with drawing to the cache turned on,
            // then calls this class's onPause, which hides gray_background before the inherited
            // pause runs.
            gnThreadState = threadState_ShowStats;
            gbDrawToCache = true;
            onPause();
        }
    }


    @Override
    public void onPause() {
        hideDrawable("gray_background");
        super.onPause();
    }

    @Override
    public void onResume() {
        // The overlay and the full-version check both run before the inherited resume.
        showDrawable("gray_background");
        evaluateFullVersion(grGameView.gbFullVersion);
        super.onResume();
    }

    private void evaluateFullVersion(boolean ibFullVersion) {
        if (ibFullVersion) {
            hideDrawable("btn_buygame");
            hideDrawable("btn_buygame_pressed");
            showDrawable("loading");
            // gbPrevPageTransition is true only while releaseMemory(false) runs and is reset right
            // after it returns.
            gbPrevPageTransition = true;
            releaseMemory(false);
            gbPrevPageTransition = false;
            sendMsg(20);
        } else {
            setAllDrawableEnable(true);
        }
    }

    @Override
    protected void buyDialogClosedEvent(BuyDialogClosedEvent irEvent) {
        super.buyDialogClosedEvent(irEvent);
        evaluateFullVersion(irEvent.fullVersion);
    }
}
