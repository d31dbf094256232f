/*
 * Marker event with no data of its own, signalling a back press.
 */
package com.solletia.ecotales.forest.event;

public class BackPressedEvent extends GameEvent {

}
