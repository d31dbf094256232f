/*
 * Lets the user drag a bitmap horizontally between two scene positions, and read or set that
 * position as a percentage. Touch down records where the finger and the knob started and tells the
 * owner a slider process has begun. Each update during a drag moves the knob by the offset of the
 * owner's current touch, clamps it and refreshes the touch area. Touch up ends the process.
 * recalculateMetrix must run before any drag or setValue, because it fills the canvas bounds and
 * width they use.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;

import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.support.suParams;

public class DOSlider extends DOBitmap {
	
	public boolean gbIsMoving;
	
	private float gnStartTouchLeft;
	private int gnStartLeft;
	private int gnMinLeftScene;
	private int gnMaxLeftScene;
	private int gnMinLeft;
	private int gnMaxLeft;
	private int gnOrigWidth;
	

	public DOSlider(DrawThread irOwner, XmlResourceParser irXLData) {
		super(irOwner, irXLData);
		gbIsMoving = false;
		
		// Both bounds default to the XML left edge and are in scene coordinates.
		gnMinLeftScene = irXLData.getAttributeIntValue(null, "minLeft", grDstRectScene.left);
		gnMaxLeftScene = irXLData.getAttributeIntValue(null, "maxLeft", grDstRectScene.left);

        onTouchDownListener = this;
        onTouchUpListener = this;
	}


	@Override
	public void onTouchDown(TouchGameEventDown irEvent) {
		super.onTouchDown(irEvent);
		gbIsMoving = true;
		gnStartTouchLeft = irEvent.X;
		gnStartLeft = grDstRectCanvas.left;
		grOwner.processStarted(suParams.processID_Slider);

	}
	@Override
	public void onTouchUp(TouchGameEventUp irEvent) {
		super.onTouchUp(irEvent);
		gbIsMoving = false;
		grOwner.processFinished(suParams.processID_Slider);
	}

	@Override
	public void updateState(long inLastFrameDuration){
		super.updateState(inLastFrameDuration);
		if(gbEnabled && gbIsMoving){
			// New left = start left + (current touch X − touch X at press); e.g. start 120,
			// pressed at 300, now at 340 gives 160 before clamping.
			grDstRectCanvas.left = Math.round(  gnStartLeft + ( grOwner.gnCurrentTouchPosX - gnStartTouchLeft )  );
			if (grDstRectCanvas.left < gnMinLeft){
				grDstRectCanvas.left = gnMinLeft;
			} else if (grDstRectCanvas.left > gnMaxLeft){
				grDstRectCanvas.left = gnMaxLeft;
			}
			// The width captured in recalculateMetrix keeps the knob the same size as it moves.
			grDstRectCanvas.right = grDstRectCanvas.left + gnOrigWidth;
			recalculateTouchArea(grDstRectCanvas);
		}
	}
	
	 @Override 
	 public void recalculateMetrix(){
		 super.recalculateMetrix();
		 gnMinLeft = grOwner.sceneToCanvasLeft(gnMinLeftScene);
		 gnMaxLeft = grOwner.sceneToCanvasLeft(gnMaxLeftScene);
		 gnOrigWidth = grDstRectCanvas.width();
	 }
	 
	 public int getValue(){
		 // Integer percentage of the canvas left edge between the bounds: bounds 100 and 300 with
		 // left 150 give 50 × 100 / 200 = 25.
		 return ((grDstRectCanvas.left-gnMinLeft)*100)/(gnMaxLeft-gnMinLeft);
	 }
	
	 public void setValue(int value){
		 if (value < 0){
			 grDstRectCanvas.left = gnMinLeft;
		 }else if (value > 100){
			 grDstRectCanvas.left = gnMaxLeft;
		 } else {
			 // Inverse of getValue: 25 gives 200 × 25 / 100 + 100 = 150; values outside 0 to 100
			 // pin the knob to the ends.
			 grDstRectCanvas.left = ((gnMaxLeft-gnMinLeft)*value/100)+gnMinLeft;
		 } 
		 grDstRectCanvas.right = grDstRectCanvas.left + gnOrigWidth;
		 recalculateTouchArea(grDstRectCanvas);
	 }
}
