/*
 * Game event that carries the trash object that fell.
 */
package com.solletia.ecotales.forest.presentation;

import com.solletia.ecotales.forest.event.GameEvent;

public class TrashFeltEvent extends GameEvent {
	public DOTrashObject drawable;

	public TrashFeltEvent(DOTrashObject irDrawable) {
		drawable = irDrawable;
	}

}
