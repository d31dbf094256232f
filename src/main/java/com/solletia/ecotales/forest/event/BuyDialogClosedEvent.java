/*
 * Event reporting that the buy dialog closed, and whether the full version is now owned.
 */
package com.solletia.ecotales.forest.event;

public class BuyDialogClosedEvent extends GameEvent {

    public boolean fullVersion;

    public BuyDialogClosedEvent(boolean ibFullVersion) {
        fullVersion = ibFullVersion;
    }
}
