/*
 * Draws one bitmap, decoded once by drawable name at construction and stretched over the object's
 * canvas rectangle; it has no state to update or reset.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.solletia.ecotales.forest.support.Log;

public class DOStaticBitmap extends DrawableObject {

	private final static String TAG = "DOStaticBitmap";

	public String gsBmpName;
	public Bitmap grBitmap;
	public Rect grRect;

	public DOStaticBitmap(DrawThread irOwner, XmlResourceParser irXLData) {
		super(irOwner, irXLData);
		gsBmpName = irXLData.getAttributeValue(null, "drawable");
		// The base object's gbNeverDestroy flag is passed to the owner along with the name.
		grBitmap = irOwner.decodeBitmap(gsBmpName, gbNeverDestroy);
		grRect = new Rect();
	}

	@Override
	public void updateState(long inLastFrameDuration) {
	}

	@Override
	public void doDraw(Canvas irCanvas) {
		if (grBitmap == null){
			Log.e(TAG, "Bitmap is missing: " + gsBmpName);
		}else{
			// A null source rectangle draws the whole bitmap, scaled to fill grDstRectCanvas;
			// while the bitmap is null, an error is logged on every draw instead.
			irCanvas.drawBitmap(grBitmap, null, grDstRectCanvas, null);
		}
	}

	@Override
	public void reset() {
	}

}
