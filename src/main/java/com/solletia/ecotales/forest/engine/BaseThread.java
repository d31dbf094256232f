package com.solletia.ecotales.forest.engine;

/**
 * Engine thread base. The frame timing hook is empty here, for subclasses to fill.
 */
public abstract class BaseThread extends Thread {

	// VARIABLES
	// General
	public long			gnLastFrameDuration = 0;									// Duration of the last frame

	// METHODS
	protected void calculateFrameDuration() {}
}
