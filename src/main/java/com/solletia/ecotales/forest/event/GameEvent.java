/*
 * Base class for game events; each instance records System.nanoTime() at creation.
 */
package com.solletia.ecotales.forest.event;

public class GameEvent {

    long gnEventTime = System.nanoTime();

}
