/*
 * A draggable, throwable piece of trash drawn as a bitmap. A press starts a drag that follows the
 * touch; a release turns it into a fall driven by the fling velocity and a growing gravity term.
 * Each frame updateState moves it, bounces it off the screen sides and checks whether its path
 * crosses the active garbage can's detection line. Landing in the can scores it by how far it
 * moved since the drag ended and queues TrashFeltEvent and TrashCleanedEvent; landing on its
 * ground queues only TrashFeltEvent. In the owner's child mode a single tap scores and removes it.
 */
package com.solletia.ecotales.forest.presentation;

import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.graphics.Rect;

import com.solletia.ecotales.forest.engine.DOBitmap;
import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.event.TrashCleanedEvent;
import com.solletia.ecotales.forest.support.su2D;
import com.solletia.ecotales.forest.support.suParams;

public class DOTrashObject extends DOBitmap {

    public static final int LAYERPOS_TRASH_BEFORE_CAN_DIFF = 2000;

    public static final int LAYERPOS_TRASH_PUFF_DIFF = 100;
    public static final int LAYERPOS_TRASH_SCORE_DIFF = 200;

    private boolean gbIsMoving = false;
    private boolean gbIsFalling = false;

    private int gnStartLeft;
    private int gnStartTop;
    private float gnStartTouchLeft;
    private float gnStartTouchTop;

    private int gnOrigHeight;
    private int gnOrigWidth;
    public int gnGroundTop;

    private Point lastPosition = new Point();

    private boolean fallingInCan = false;

    private int gnXDirection;

    private int gnLastMovingLeft;
    private long gnFallingTime;

    private long gnVelocityX;
    private long gnVelocityY;

    /**
     * Divisors turning velocity times frame duration into pixels; all arithmetic is long, so it
     * truncates before rounding, e.g. velocity 3000 over a frame of 16,000,000 moves 3000 *
     * 16,000,000 / 3,000,000 = 16 pixels.
     */
    private static final int coefFlingVelocityX = 3000000;
    private static final int coefFlingVelocityY = 4000000;
    private static final int coefFlingVelocityXSlowDown = 1000;

    private static final int coefGravityAcc = 4000;

    private boolean gbBounced = false;

    public int gnOrigLayerPosition;
    public int gnScore;
    public int gnMinimalScore = 0;
    public int gnGarbageCan;

    public DOTrashObject(DrawThread irOwner, XmlResourceParser irXLData) {
        super(irOwner, irXLData);

        // The object listens to its own touches, so the overrides below receive every press and
        // release on it.
        onTouchDownListener = this;
        onTouchUpListener = this;

        // Kept so a new drag can restore the layer after detectTrashCan has moved the item behind
        // the can.
        gnOrigLayerPosition = gnPosition;

    }

    @Override
    public void onTouchDown(TouchGameEventDown irEvent) {

        super.onTouchDown(irEvent);

        // Child mode needs no throw: a tap always scores 100, queues the cleaned event and hides
        // the item.
        if ( ((GameDrawThread)grOwner).gbChildMode) {

            gnScore = 100;

            grOwner.grEventQueue.add(new TrashCleanedEvent(this));

            hide();

        } else {

            // reset state
            gbIsFalling = false;
            fallingInCan = false;

            // Start rectangle and touch point are the anchors updateState uses to turn later touch
            // positions into an offset.
            gnStartLeft = grDstRectCanvas.left;
            gnStartTop = grDstRectCanvas.top;

            gnStartTouchLeft = irEvent.X;
            gnStartTouchTop = irEvent.Y;

            gbIsMoving = true;

            // Undoes any behind-the-can layer from an earlier throw that did not score.
            setPosition(gnOrigLayerPosition);

            // send message to DrawThread about start of moving process
            grOwner.processStarted(suParams.processID_TrashObject);
        }

    }

    @Override
    public void onTouchUp(TouchGameEventUp irEvent) {

        if ( ! ((GameDrawThread)grOwner).gbChildMode) {

            // Restarts the fall clock, so gravity and the horizontal slowdown both begin from zero
            // on every throw.
            gnFallingTime = 0;

            gbIsMoving = false;
            gbIsFalling = true;

            gbBounced = false;

            gnVelocityX = Math.round(irEvent.velocityX);
            gnVelocityY = Math.round(irEvent.velocityY);

            // Zero velocity counts as rightward; the direction picks which slowdown formula
            // updateState uses.
            if (gnVelocityX >= 0) {
                // increase
                gnXDirection = 1;
            } else {
                // decrease
                gnXDirection = -1;
            }

            // Releasing over a full can scores at once; since the drag just ended, the distance
            // from gnLastMovingLeft is zero, so the score is 100.
            Rect lrRect = ((GameDrawThread) grOwner).activeFullGarbageCanDetectArea;

            if (lrRect != null &&
                    irEvent.X2 > lrRect.left &&
                    irEvent.X2 < lrRect.right &&
                    irEvent.Y2 > lrRect.top &&
                    irEvent.Y2 < lrRect.bottom) {

                // full trash can is under thrown trash item, so it is dropped immediately
                fellIntoCan();
            }

        }

        super.onTouchUp(irEvent);

    }

    private void detectLeavingScreen(Rect irRect) {

        if (irRect.left < 0) {

            // limit left

            irRect.left = 0;
            irRect.right = irRect.left + gnOrigWidth;

            // damping x velocity in opposite direction
            gnXDirection = gnXDirection * -1;
            // Reverses and damps the drift, e.g. a velocity of 2000 becomes -600, and marks the
            // throw as bounced, which lowers its score.
            gnVelocityX = (long) (gnVelocityX * -0.3);

            gbBounced = true;

        } else if (irRect.right > grOwner.gnCanvasWidth) {

            // limit right
            irRect.left = grOwner.gnCanvasWidth - gnOrigWidth;
            irRect.right = irRect.left + gnOrigWidth;

            // damping x velocity in opposite direction
            gnXDirection = gnXDirection * -1;
            gnVelocityX = (long) (gnVelocityX * -0.3);

            gbBounced = true;

        }

    }

    private void detectTrashCan(Rect irRect) {

        // Nothing is caught while no can is active.
        Rect lrDetectArea = ((GameDrawThread)grOwner).activeGarbageCanDetectArea;

        if (lrDetectArea != null) {

            // check if falling object intersects with detection line
            Point intersection = su2D.segmentIntersection( lrDetectArea.left, lrDetectArea.top, lrDetectArea.right, lrDetectArea.top,
                    lastPosition.x, lastPosition.y, irRect.centerX(), irRect.bottom);

            // The segment runs from last frame's bottom-center to the current one, so a fast fall
            // that jumps past the line in one frame is still caught.
            if (intersection != null) {

                fallingInCan = true;
                // Horizontal drift stops and the item is centered over the can, so it drops
                // straight in.
                gnVelocityX = 0;

                // set position of falling item to center of trash can
                grDstRectCanvas.left = lrDetectArea.centerX() - (grDstRectCanvas.width() / 2);
                grDstRectCanvas.right = grDstRectCanvas.left + gnOrigWidth;

                // set new layer position, so when this object is visible behind trash can
                setPosition(GameDrawThread.trashLevelPositionInsideCan);

            }

        }
    }

    private void onTrashFeltEvent() {
        // Queued both when the item reaches its ground and when it scores in the can.
        grOwner.grEventQueue.add(new TrashFeltEvent(this));
    }

    private void fellIntoCan() {

        final int lnTrashCanCorrection = ((GameDrawThread)grOwner).leftGarbageCanDetectAreaCanvas.right;
        // Distance since the drag ended, counted in thirds of the width right of the left can
        // area: canvas 1200 and area right 300 give bands of 300, so 650 pixels is multiplier 2,
        // scoring 1000, or 500 if bounced. Three or more bands fall to the default and score 100.
        final int lnScoreMultiplier = (Math.abs(grDstRectCanvas.left - gnLastMovingLeft)) / ((grOwner.gnCanvasWidth - lnTrashCanCorrection ) / 3);

        // 0 score = 100, 1 = 300, 2 = 1000
        // score is modifed by bouncing from left/right sides

        switch (lnScoreMultiplier) {

            case 2:
                if (gbBounced) {
                    gnScore = 500;
                } else {
                    gnScore = 1000;
                }
                break;
            case 1:
                if (gbBounced) {
                    gnScore = 200;
                } else {
                    gnScore = 300;
                }
                break;
            default:
                gnScore = 100;
        }

        // hide item only if it is above minimal points which are required, otherwise it bounces of as item doesn't fell into trash can
        if (gnScore > gnMinimalScore) {

            // Scoring records the active can, queues both events and hides the item; a score not
            // above gnMinimalScore leaves it visible and falling.
            gnGarbageCan = ((GameDrawThread)grOwner).gnActiveGarbageCan;

            onTrashFeltEvent();

            // add event to cleaned trash, so listeners can react to it
            grOwner.grEventQueue.add(new TrashCleanedEvent(this));

            hide();

        }
    }

    @Override
    public void updateState(long lastFrameDuration) {
        super.updateState(lastFrameDuration);

        if (gbEnabled) {

            if (gbIsMoving) {

                // The item follows the finger's offset: start left 100, pressed at 150, finger now
                // at 230 gives left 180.
                grDstRectCanvas.left = Math.round(gnStartLeft + ( grOwner.gnCurrentTouchPosX - gnStartTouchLeft));
                grDstRectCanvas.top = Math.round(gnStartTop + ( grOwner.gnCurrentTouchPosY - gnStartTouchTop));

                grDstRectCanvas.right = grDstRectCanvas.left + gnOrigWidth;

                // Dragging below the ground is capped ten pixels below the resting position.
                if ( (grDstRectCanvas.top + gnOrigHeight ) > gnGroundTop) {
                    // do not allow object to move below bottom
                    grDstRectCanvas.top = gnGroundTop - gnOrigHeight + 10;
                }

                grDstRectCanvas.bottom = grDstRectCanvas.top + gnOrigHeight;

                // Remembered every drag frame; fellIntoCan measures the throw from the last value.
                gnLastMovingLeft = grDstRectCanvas.left;

            } else if (gbIsFalling) {

                // On reaching the ground the item snaps to rest on it and stops falling. Otherwise
                // the top moves down by gravity, gnFallingTime / 4000 in integer steps times the
                // canvas scale, plus the fling term gnVelocityY * lastFrameDuration / 4,000,000.
                if (grDstRectCanvas.bottom >= gnGroundTop) {

                    // hit a ground - reset state of falling and hold at ground position
                    grDstRectCanvas.top = gnGroundTop - gnOrigHeight;
                    grDstRectCanvas.bottom = grDstRectCanvas.top + gnOrigHeight;

                    gbIsFalling = false;

                    onTrashFeltEvent();

                } else {

                    // still dropping
                    grDstRectCanvas.top = grDstRectCanvas.top + Math.round( ( (gnFallingTime / coefGravityAcc) * grOwner.gnCanvasScale ) + ( (float)( (gnVelocityY * lastFrameDuration) / coefFlingVelocityY )  ) );

                    // Once caught by detectTrashCan, the item scores when its bottom reaches the
                    // bottom of the detection area.
                    if (fallingInCan && grDstRectCanvas.bottom >= ((GameDrawThread) grOwner).activeGarbageCanDetectArea.bottom) {
                        fellIntoCan();
                    }

                    if (grDstRectCanvas.bottom > gnGroundTop) {
                        // do not allow object to move below bottom
                        grDstRectCanvas.top = gnGroundTop - gnOrigHeight + 10;
                    }

                    grDstRectCanvas.bottom = grDstRectCanvas.top + gnOrigHeight;

                    // velocity X fling x scrolling
                    if (gnXDirection == 1) {

                        // fling scrolling to the right
                        grDstRectCanvas.left = grDstRectCanvas.left + Math.round( (gnVelocityX - Math.min(gnFallingTime / coefFlingVelocityXSlowDown, gnVelocityX) ) * lastFrameDuration / coefFlingVelocityX );

                    } else {

                        // fling scrolling to the left
                        grDstRectCanvas.left = grDstRectCanvas.left + Math.round( (gnVelocityX - Math.max( (gnFallingTime * -1L) / coefFlingVelocityXSlowDown, gnVelocityX) ) * lastFrameDuration / coefFlingVelocityX );

                    }

                    // Left has just moved by the remaining drift, the velocity minus gnFallingTime
                    // / 1000, capped so it never reverses; a velocity of 3000 stops drifting once
                    // gnFallingTime reaches 3,000,000.
                    grDstRectCanvas.right = grDstRectCanvas.left + gnOrigWidth;

                    // Grows each falling frame, strengthening gravity and weakening the drift
                    // together.
                    gnFallingTime = gnFallingTime + lastFrameDuration;

                }

                // let's adjust touch area
                recalculateTouchArea(grDstRectCanvas);

                // we will recalculate next item pos according to garbageCanDetectArea
                detectTrashCan(grDstRectCanvas);

                // check if it has not left the screen
                detectLeavingScreen(grDstRectCanvas);

            }

            // Bottom-center is stored so the next frame's crossing test starts from here.
            lastPosition.x = grDstRectCanvas.centerX();
            lastPosition.y = grDstRectCanvas.bottom;

        }

    }

    @Override
    public void recalculateMetrix() {
        super.recalculateMetrix();

        gnOrigWidth = grDstRectCanvas.width();
        gnOrigHeight = grDstRectCanvas.height();
        // The laid-out bottom edge becomes this item's ground, so each item lands where it was
        // placed.
        gnGroundTop = grDstRectCanvas.bottom;

        lastPosition.x = grDstRectCanvas.centerX();
        lastPosition.y = grDstRectCanvas.bottom;

    }

}
