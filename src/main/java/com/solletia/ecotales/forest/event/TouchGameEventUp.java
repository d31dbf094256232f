/*
 * Event for a touch release, holding the gesture's start point (X1, Y1), end point (X2, Y2) and
 * fling velocity on both axes.
 */
package com.solletia.ecotales.forest.event;

public class TouchGameEventUp extends GameEvent {

    public float X1;
    public float Y1;
    public float X2;
    public float Y2;

    /**
     * Fling velocities are signed; DOTrashObject treats a negative velocityX as a throw to the
     * left.
     */
    public float velocityX;
    public float velocityY;

    public TouchGameEventUp(float inX1, float inY1, float inX2, float inY2, float inVelocityX, float inVelocityY) {

        X1 = inX1;
        Y1 = inY1;
        X2 = inX2;
        Y2 = inY2;

        velocityX = inVelocityX;
        velocityY = inVelocityY;

    }

}
