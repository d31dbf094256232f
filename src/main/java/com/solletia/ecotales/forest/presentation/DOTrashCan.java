/*
 * A bitmap trash can that slides between a screen edge and its laid-out position.
 * recalculateMetrix records the laid-out spot as the visible target and parks the can off screen;
 * moveIn and moveOut start a linear slide that updateState advances each frame over gnInterval.
 * Each step drags the item named by gsConnectedWith along horizontally. Both moves start from the
 * can's current offset, so reversing mid-slide carries on from where it is.
 */
package com.solletia.ecotales.forest.presentation;

import android.content.res.XmlResourceParser;

import com.solletia.ecotales.forest.engine.DOBitmap;
import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.support.Log;

public class DOTrashCan extends DOBitmap{

    private static final String TAG = "DOTrashCan";

    private DrawableObject grConnectedItem;

    private int origLeft;
    private int origWidth;
    private int finalLeft;
    private int diffLeft;

    private float gnInterval;
    private float gnAnimRunningTime = 0;
    private float gnProgress;

    private boolean hideLeft;

    private static final int state_Disabled = 0;
    private static final int state_MoveIn = 1;
    private static final int state_Visible = 2;
    private static final int state_MoveOut = 3;

    private int gnState = state_Disabled;

    public DOTrashCan(DrawThread irOwner, XmlResourceParser irXLData) {

        super(irOwner, irXLData);

        int left = irXLData.getAttributeIntValue(null, "left", 0);

        // A left attribute of zero or more hides the can past the left edge; a negative one hides
        // it at the right edge.
        hideLeft = left >= 0;

        // The interval attribute is scaled by 1000 so it can be compared with the summed
        // lastFrameDuration values.
        gnInterval = irXLData.getAttributeIntValue(null, "interval", 0) * 1000.0f;

    }

    public void syncConnectedItemPos() {

        if (grConnectedItem != null) {

            // Only the horizontal position is copied; the connected item keeps its own width and
            // vertical place.
            int lnWidth = grConnectedItem.grDstRectCanvas.width();

            grConnectedItem.grDstRectCanvas.left = this.grDstRectCanvas.left;
            grConnectedItem.grDstRectCanvas.right = grConnectedItem.grDstRectCanvas.left + lnWidth;

        }

    }

    @Override
    public void updateState(long lastFrameDuration) {
        super.updateState(lastFrameDuration);

            if ( gnState == state_MoveIn ) {

                gnAnimRunningTime = gnAnimRunningTime + lastFrameDuration;

                // Progress runs 0 to 1 on moving in and 1 to 0 on moving out; 0 is the hidden spot
                // and 1 the laid-out spot.
                gnProgress = gnAnimRunningTime / gnInterval;

                if ( gnProgress >= 1) {
                    gnProgress = 1;
                    gnState = state_Visible;
                }

                // Example: origLeft 500, width 200, hidden left gives finalLeft -200 and diffLeft
                // 700; at progress 0.5 left is -200 + 350 = 150.
                grDstRectCanvas.left = finalLeft + Math.round((diffLeft * gnProgress));
                grDstRectCanvas.right = grDstRectCanvas.left + origWidth;

                syncConnectedItemPos();

            } else if ( gnState == state_MoveOut ) {

                gnAnimRunningTime = gnAnimRunningTime + lastFrameDuration;

                gnProgress = 1 - gnAnimRunningTime / gnInterval;

                if ( gnProgress <= 0) {
                    gnProgress = 0;
                    gnState = state_Disabled;
                    // Hidden only once fully off screen, so the whole slide-out stays visible.
                    hide();
                }

                grDstRectCanvas.left = finalLeft + Math.round((diffLeft * gnProgress));
                grDstRectCanvas.right = grDstRectCanvas.left + origWidth;

                syncConnectedItemPos();

            }

    }

    public void moveIn() {

        // Starts the clock as far along as the current offset: from 150 in the example this is
        // half the interval, so the slide resumes rather than restarting.
        gnAnimRunningTime = gnInterval * (grDstRectCanvas.left - finalLeft) / diffLeft;

        Log.d(TAG, "gnAnimRunningTime " + String.valueOf(gnAnimRunningTime) + " diffLeft " + String.valueOf(diffLeft) );

        gnState = state_MoveIn;

        show();
    }

    public void moveOut() {

        // Mirror of moveIn; at left 150, (500 - 150) / 700 gives half the interval already spent,
        // so progress starts at 0.5.
        gnAnimRunningTime = gnInterval * (origLeft - grDstRectCanvas.left) / diffLeft;

        Log.d(TAG, "gnAnimRunningTime " + String.valueOf(gnAnimRunningTime) + " diffLeft " + String.valueOf(diffLeft) );

        gnState = state_MoveOut;

    }

    @Override
    public void recalculateMetrix() {
        super.recalculateMetrix();

        // backup left and width to recalculate origin pos
        origLeft = grDstRectCanvas.left;
        origWidth = grDstRectCanvas.width();

        if (hideLeft) {
            finalLeft = origWidth * -1;
        } else {
            finalLeft = grOwner.gnCanvasWidth;
        }

        diffLeft = origLeft - finalLeft;

        // Leaves the can parked at its hidden position until moveIn is called.
        grDstRectCanvas.left = finalLeft;
        grDstRectCanvas.right = grDstRectCanvas.left + origWidth;

        // Looked up again on each recalculation; a null result means syncConnectedItemPos moves
        // nothing.
        grConnectedItem = grOwner.grDrawableMap.get(gsConnectedWith);
    }

}
