/*
 * Event announcing that one trash drawable was cleaned, carrying that drawable.
 */
package com.solletia.ecotales.forest.event;

import com.solletia.ecotales.forest.engine.DrawableObject;

public class TrashCleanedEvent extends GameEvent {

    public DrawableObject grDrawable;

    public TrashCleanedEvent(DrawableObject irDrawable) {
        grDrawable = irDrawable;
    }

}
