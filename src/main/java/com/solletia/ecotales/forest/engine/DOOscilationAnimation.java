package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;

public class DOOscilationAnimation extends DOBitmap {

	private int lnStartWidth = 0;
	private int lnDiffWidth = 0;
	private float lnAnimHalfTime = 0f;

	private float lnAnimRunningTime = 0f;
	private boolean lnAnimStateIncrease = true;
	private int lnCurrentHalfWidth;

	private int lnSceneCenterX;
	
	public DOOscilationAnimation(DrawThread irOwner, XmlResourceParser irXLData) {
		super(irOwner, irXLData);
		lnSceneCenterX = Math.round( (grDstRectScene.left+grDstRectScene.right)/2f);
		
		lnStartWidth = grDstRectScene.width();
		lnDiffWidth = irXLData.getAttributeIntValue(null, "finalWidth", lnStartWidth) - lnStartWidth;
		lnAnimHalfTime = (irXLData.getAttributeIntValue(null, "duration", 0) * 1000f ) / 2f;
	}

	@Override
	public void updateState(long lnLastFrameDuration) {
		super.updateState(lnLastFrameDuration);
		if (gbEnabled){
			if (lnAnimRunningTime > lnAnimHalfTime){
				lnAnimStateIncrease = !lnAnimStateIncrease;
				lnAnimRunningTime = 0;
			}
			
			if (lnAnimStateIncrease){
				lnCurrentHalfWidth = Math.round((lnStartWidth+(lnDiffWidth *(lnAnimRunningTime/lnAnimHalfTime)))/2);
			} else {
				lnCurrentHalfWidth = Math.round((lnStartWidth+(lnDiffWidth *(1f-lnAnimRunningTime/lnAnimHalfTime)))/2);
			}
			lnAnimRunningTime += lnLastFrameDuration;
			
			grDstRectScene.left = lnSceneCenterX - lnCurrentHalfWidth;
			grDstRectScene.right = lnSceneCenterX + lnCurrentHalfWidth;
			grDstRectCanvas = grOwner.sceneToCanvasRect(grDstRectScene);
		}
	}

	@Override
	public void reset() {
		lnAnimRunningTime = 0;
		lnAnimStateIncrease = true;
		super.reset();
	}
    @Override 
    public void recalculateMetrix(){
    	super.recalculateMetrix();
    }


}
