/*
 * Event for a touch press, holding the screen coordinates where it began.
 */
package com.solletia.ecotales.forest.event;

public class TouchGameEventDown extends GameEvent{

    public float X;

    public float Y;

    public TouchGameEventDown(float inX, float inY) {
        X = inX;
        Y = inY;
    }

}
