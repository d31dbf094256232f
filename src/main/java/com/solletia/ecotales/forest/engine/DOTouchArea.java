/*
 * Adds nothing to DrawableObject: update and reset do nothing and drawing only calls the base, so
 * all behaviour comes from the base object built from the XML item.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.graphics.Canvas;

public class DOTouchArea extends DrawableObject {
	
	public DOTouchArea(DrawThread irOwner, XmlResourceParser irXLData) {
		super(irOwner, irXLData);
	}

	@Override
	public void updateState(long inLastFrameDuration) {
		
	}

	@Override
	public void doDraw(Canvas irCanvas) {
		super.doDraw(irCanvas);
		
	}

	@Override
	public void reset() {
		
	}

}
