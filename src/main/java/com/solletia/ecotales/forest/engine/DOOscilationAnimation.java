/*
 * Makes a bitmap's width swing back and forth between its XML width and finalWidth while its
 * horizontal centre stays fixed. Each half cycle lasts half of the duration attribute scaled by
 * 1000. updateState works out the current width from the time spent in the current half cycle,
 * then rewrites the scene rectangle and the canvas rectangle.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;

public class DOOscilationAnimation extends DOBitmap {

	private int gnStartWidth = 0;
	private int gnDiffWidth = 0;
	private float gnAnimHalfTime = 0f;

	private float gnAnimRunningTime = 0f;
	private boolean gbAnimStateIncrease = true;
	private int gnCurrentHalfWidth;

	private int gnSceneCenterX;
	
	public DOOscilationAnimation(DrawThread irOwner, XmlResourceParser irXLData) {
		super(irOwner, irXLData);
		gnSceneCenterX = Math.round( (grDstRectScene.left+grDstRectScene.right)/2f);
		
		gnStartWidth = grDstRectScene.width();
		gnDiffWidth = irXLData.getAttributeIntValue(null, "finalWidth", gnStartWidth) - gnStartWidth;
		gnAnimHalfTime = (irXLData.getAttributeIntValue(null, "duration", 0) * 1000f ) / 2f;
	}

	@Override
	public void updateState(long inLastFrameDuration) {
		super.updateState(inLastFrameDuration);
		if (gbEnabled){
			// Once the running time passes half time, the direction flips and the count restarts.
			if (gnAnimRunningTime > gnAnimHalfTime){
				gbAnimStateIncrease = !gbAnimStateIncrease;
				gnAnimRunningTime = 0;
			}
			
			if (gbAnimStateIncrease){
				// Example: start width 100, finalWidth 140, halfway through a growing half cycle
				// gives (100 + 40 × 0.5) / 2 = 60, so the rectangle spans centre ± 60, a width of
				// 120.
				gnCurrentHalfWidth = Math.round((gnStartWidth+(gnDiffWidth *(gnAnimRunningTime/gnAnimHalfTime)))/2);
			} else {
				gnCurrentHalfWidth = Math.round((gnStartWidth+(gnDiffWidth *(1f-gnAnimRunningTime/gnAnimHalfTime)))/2);
			}
			// Time is added after the width is computed, so each width reflects the time before
			// this update.
			gnAnimRunningTime += inLastFrameDuration;
			
			grDstRectScene.left = gnSceneCenterX - gnCurrentHalfWidth;
			grDstRectScene.right = gnSceneCenterX + gnCurrentHalfWidth;
			grDstRectCanvas = grOwner.sceneToCanvasRect(grDstRectScene);
		}
	}

	@Override
	public void reset() {
		gnAnimRunningTime = 0;
		gbAnimStateIncrease = true;
		super.reset();
	}
    @Override 
    public void recalculateMetrix(){
    	super.recalculateMetrix();
    }


}
