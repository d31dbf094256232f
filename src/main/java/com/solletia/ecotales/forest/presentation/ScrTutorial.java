/*
 * Runs the tutorial screen, which walks the player through cleaning two litter items (litter_A,
 * then litter_B) with hand and arrow hints, then a beaver animation, a completed dialog and the
 * move to the next page. recalculateMetrix records where each hand hint sits relative to its
 * litter item, and trashFeltEvent reuses those offsets to put the hint back over a litter item
 * that has fallen. Touch, trash and end-of-animation callbacks hide and show drawables by ID, so
 * the scene advances through those events. recalculateMetrix must run before trashFeltEvent,
 * because the offset fields stay null until it does.
 */
package com.solletia.ecotales.forest.presentation;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.engine.DOMovingObject;
import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.event.TrashCleanedEvent;
import com.solletia.ecotales.forest.support.suParams;

public class ScrTutorial extends GameDrawThread {
	/**
	 * Offset in canvas pixels from litter_A's top-left corner to the hand hint's top-left corner.
	 * For example, hand left 340 and litter left 300 give x = 40, so after litter_A falls to left
	 * 500 the hand is placed at 540.
	 */
	Point grHandLitterADif;
	/**
	 * Same offset as grHandLitterADif, measured between hand_2 and litter_B.
	 */
	Point grHandLitterBDif;
	
	public ScrTutorial(SurfaceHolder surfaceHolder, GameView irGameView, Handler handler, int inStatus, int inConfig, Bundle irStateData) {
		super(surfaceHolder, irGameView, handler, inStatus, inConfig, irStateData);
	}

	@Override
	protected int getThreadID() {
		return scrID_Tutorial;
	}

	@Override
	protected void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable) {
		super.objectTouchDownEvent(irEvent, irDrawable);
		
		// Grabbing litter_A ends its hand hint and shows an arrow toward whichever trash can is
		// active.
		if(irDrawable.gsID.equals("litter_A")) {
			hideDrawable("hand");
			processFinished(suParams.processID_Tutorial_Hand);
			if(activeTrashCan==c_activeTrashCan_Left)
				showDrawable("arrow_left");
			else
				showDrawable("arrow_right");
			
		} else if(irDrawable.gsID.equals("litter_B")) {
			// Grabbing litter_B swaps hand_2 for the path hint toward the active trash can.
			hideDrawable("hand_2");
			processFinished(suParams.processID_Tutorial_Hand);
			if(activeTrashCan==c_activeTrashCan_Left) 
				showDrawable("path_2_left");
			else
				showDrawable("path_2_right");
			
		} else if(irDrawable.gsID.equals("btn_close")) {
			irDrawable.hide();
			showDrawable("btn_close_pressed");		
			
		} else if(irDrawable.gsID.equals("beaver_swim_pos1")) {	
			irDrawable.hide();
			// Once the screen is cleaned, the beaver plays action1, whose end opens the completed
			// dialog. Before that it plays action0, which returns to pos1 when it ends.
			if(gnGameMode==c_ScreenModeCleaned) {
				showDrawable("beaver_swim_action1");
				hideDrawable("hand_beaver");
				processFinished(suParams.processID_Tutorial_Hand);
			} else {
				showDrawable("beaver_swim_action0");	
			}
			
		} else if(irDrawable.gsID.equals("btn_ok")) {
			irDrawable.hide();
			showDrawable("btn_ok_pressed");		
		} else if(irDrawable.gsID.startsWith("tree_")) {
			// Trees stay visible only while pressed; objectTouchUpEvent clears the flag again.
			irDrawable.gbVisible = true;
			irDrawable.playSound();
		} 
		
	}

	/**
	 * Ends the tutorial by hiding every tutorial element and stopping all sounds. It then shows
	 * the loading image, sends thrMsg_NextPage and stores false under "tutorial" in grSett.
	 */
	private void closeTutorial() {
		hideDrawable("labelScore");
		hideDrawable("txtScore");			
		
		hideDrawable("hand");
		processFinished(suParams.processID_Tutorial_Hand);
		
		hideDrawable("litter_A");
		hideDrawable("litter_B");
		hideDrawable("btn_close");
		hideDrawable("btn_options");
		hideDrawable("btn_options_pressed");
		hideDrawable("beaver_swim_action2");
		hideDrawable("beaver_swim_pos2");
		hideDrawable("beaver_swim_action1");
		hideDrawable("beaver_swim_action0");
		hideDrawable("beaver_swim_pos1");
		hideDrawable("hand_beaver");
		hideDrawable("hand_2");
		hideDrawable("path_2_left");
		hideDrawable("arrow_2_left");
		hideDrawable("path_2_right");
		hideDrawable("arrow_2_right");
		grSoundPoolContainer.stopAll();
		showDrawable("loading");
		sendMsg(thrMsg_NextPage);		
		grSett.putBoolean("tutorial", false);
	}
	
	@Override
	protected void objectTouchUpEvent(TouchGameEventUp irEvent, DrawableObject irDrawable) {
		super.objectTouchUpEvent(irEvent, irDrawable);
			
		// Both btn_close and btn_ok end in closeTutorial, and btn_ok also removes the completed
		// dialog.
		if(irDrawable.gsID.equals("btn_close")) {
			hideDrawable("btn_close_pressed");
			irDrawable.show();
			closeTutorial();
						
		} else if(irDrawable.gsID.equals("btn_ok")) {
			hideDrawable("btn_ok_pressed");
			hideDrawable("option_background");
			hideDrawable("lbl_completed");
			closeTutorial();
			
		} else if(irDrawable.gsID.startsWith("tree_")) {
			irDrawable.gbVisible = false;
		}
	}

	@Override
	protected void trashFeltEvent(TrashFeltEvent irEvent) {
		// When litter falls back, the hint for that item reappears at the litter's new position so
		// the player can try again.
		super.trashFeltEvent(irEvent);
		
		if(irEvent.drawable.gsID.equals("litter_A")) {
			hideDrawable("arrow_left");
			hideDrawable("arrow_right");
			DOMovingObject lrHand = (DOMovingObject) grDrawableMap.get("hand");
			if(lrHand != null) {
				lrHand.show();
				processStarted(suParams.processID_Tutorial_Hand);	
				Rect lrLitterPos = irEvent.drawable.grDstRectCanvas;
				
				// offsetTo moves the hand's original rectangle without changing its size, placing
				// it at the litter's top-left corner plus the stored offset.
				lrHand.grOrigPosCanvas.offsetTo(lrLitterPos.left + grHandLitterADif.x, lrLitterPos.top + grHandLitterADif.y); 
			}
			
		} else if(irEvent.drawable.gsID.equals("litter_B")) {
			DOMovingObject lrHand = (DOMovingObject) grDrawableMap.get("hand_2");
			hideDrawable("path_2_left");
			hideDrawable("path_2_right");
			// hand_2 is hidden by ID here, but if the map holds it, the show call just below makes
			// it visible again.
			hideDrawable("hand_2");
			if(lrHand != null) {
				lrHand.show();
				processStarted(suParams.processID_Tutorial_Hand);	
				Rect lrLitterPos = irEvent.drawable.grDstRectCanvas;
				
				lrHand.grOrigPosCanvas.offsetTo(lrLitterPos.left + grHandLitterBDif.x, lrLitterPos.top + grHandLitterBDif.y); 
			}		
		} 
	}

	@Override
	protected void trashCleanedEvent(TrashCleanedEvent irEvent, DrawableObject irDrawable) {
		super.trashCleanedEvent(irEvent, irDrawable);
		if(irDrawable.gsID.equals("litter_A")) {
			hideDrawable("arrow_left");
			hideDrawable("arrow_right");
			hideDrawable("hand");
			
			// In child mode the tutorial ends after litter_A: the trash count is forced to 0, the
			// mode is set to cleaned without animation, and screenCleaned starts the beaver.
			// Otherwise litter_B and its hint are revealed.
			if(gbChildMode) {
				gnTrashCountOnScreen = 0;
				setGameMode(c_ScreenModeCleaned, false);	
				screenCleaned();
				
			} else {
				showDrawable("litter_B");		
				showDrawable("hand_2");					
			}
		} else if(irDrawable.gsID.equals("litter_B")) {
			hideDrawable("path_2_left");
			hideDrawable("path_2_right");
			hideDrawable("hand_2");
			
		} 
	}

	@Override
	protected void objectEndAnimEvent(DrawThread.EndAnimationEvent irEvent) {
		super.objectEndAnimEvent(irEvent);
		if(irEvent.grDrawable.gsID.equals("beaver_swim_action0")) {
			hideDrawable("beaver_swim_action0");
			showDrawable("beaver_swim_pos1");
		} else if(irEvent.grDrawable.gsID.equals("beaver_swim_action1")) {
			hideDrawable("beaver_swim_action1");
			showDrawable("beaver_swim_pos2");
			showDrawable("option_background");
			showDrawable("lbl_completed");
			showDrawable("btn_ok");
			// The options and close buttons are disabled, so btn_ok is the only way left to
			// finish.
			DrawableObject lrItem = grDrawableMap.get("btn_options");
			if(lrItem!=null) lrItem.gbEnabled = false;
			lrItem = grDrawableMap.get("btn_close");
			if(lrItem!=null) lrItem.gbEnabled = false;
		} else if(irEvent.grDrawable.gsID.equals("beaver_swim_hurray")) {
			showDrawable("hand_beaver");
		} else if(irEvent.grDrawable.gsID.endsWith("_show")) {
			irEvent.grDrawable.hide(true);
		}
	}	


	@Override 
	protected void recalculateMetrix() {
		super.recalculateMetrix();
		
		// Requires litter_A, litter_B, hand and hand_2 in grDrawableMap, with both litter items of
		// type DOTrashObject. A missing entry throws NullPointerException and a wrong type throws
		// ClassCastException.
		grHandLitterADif = new Point();
		DOTrashObject lrLitterA = (DOTrashObject) grDrawableMap.get("litter_A");   
		processStarted(suParams.processID_Tutorial_Hand);
		DrawableObject lrHand = grDrawableMap.get("hand");
		grHandLitterADif.x = lrHand.grDstRectCanvas.left - lrLitterA.grDstRectCanvas.left;
		grHandLitterADif.y = lrHand.grDstRectCanvas.top - lrLitterA.grDstRectCanvas.top;		
		// Each litter item lands on the trash ground line computed by the base class.
		lrLitterA.gnGroundTop = gnTrashGroundCanvas;
		
		grHandLitterBDif = new Point();
		DOTrashObject lrLitterB = (DOTrashObject) grDrawableMap.get("litter_B");
		DrawableObject lrHand2 = grDrawableMap.get("hand_2");
		grHandLitterBDif.x = lrHand2.grDstRectCanvas.left - lrLitterB.grDstRectCanvas.left;
		grHandLitterBDif.y = lrHand2.grDstRectCanvas.top - lrLitterB.grDstRectCanvas.top;
		lrLitterB.gnGroundTop = gnTrashGroundCanvas;
		lrLitterB.gnMinimalScore = 101;
	}

	@Override
	protected void screenCleaned() {
		super.screenCleaned();

		// The beaver entrance plays and hides itself when it ends. Its hurray animation later
		// brings up hand_beaver.
		showDrawable("beaver_swim_show");
	}	


}
