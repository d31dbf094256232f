/*
 * A bitmap object used as a single frame inside animations and drawable groups, with a helper that
 * fills unset scene sides from a parent's rectangle.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.graphics.Rect;

public class DOSimpleDrawable extends DOBitmap {

	public DOSimpleDrawable(DrawThread irOwner, XmlResourceParser irXLData) {
		super(irOwner, irXLData);
	}

	public DOSimpleDrawable(DOSimpleDrawable irSource) {
		super(irSource);
	}
	
	// Sides marked as -1 take the value from the given rectangle
	public void correctDstRectScene(Rect irRect){
		// Example: own sides left -1, top -1, right 50, bottom -1 with a parent of (10, 20, 200,
		// 300) become left 10, top 20, right 50, bottom 300.
		if (grDstRectScene.top == -1){
			grDstRectScene.top = irRect.top;
		}
		if (grDstRectScene.bottom == -1){
			grDstRectScene.bottom = irRect.bottom;
		}
		if (grDstRectScene.left == -1){
			grDstRectScene.left = irRect.left;
		}
		if (grDstRectScene.right == -1){
			grDstRectScene.right = irRect.right;
		}
	}

}
