/*
 * Event carrying one integer day-time value for whichever listener handles it.
 */
package com.solletia.ecotales.forest.event;

public class DayTimeEvent extends GameEvent {

    public int value;

    public DayTimeEvent(int inValue) {
        value = inValue;
    }

}
