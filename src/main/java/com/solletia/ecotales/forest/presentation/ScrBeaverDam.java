/*
 * Handles the touch and animation events of one animal screen on top of AnimalsDrawThread, and
 * each override calls the base handler first. Touching an animal hides its idle drawable and shows
 * its action drawable. A touched tree stays visible only while the finger is down. Animation-end
 * events move the swimming beaver through its positions and hide finished puff and show
 * animations. The skiing beaver starts a tracked process on touch, and that process is finished
 * when its third phase ends.
 */
package com.solletia.ecotales.forest.presentation;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.engine.DOMovingObject;
import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.support.su2D;
import com.solletia.ecotales.forest.support.suParams;

public class ScrBeaverDam extends AnimalsDrawThread
{

	public ScrBeaverDam(SurfaceHolder surfaceHolder, 
			                GameView irGameView, 
			                Handler handler, 
			                int inStatus, int inConfig, Bundle irStateData) 
    {
		super(surfaceHolder, irGameView, handler, inStatus, inConfig, irStateData);    
	}

	protected int getThreadID() 
	{
		return scrID_BeaverDam;
	}
	
	/**
	 * touchDownEvent() on animal starts some process, but also plays idle sound.
	 */
	protected void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable) 
	{
		super.objectTouchDownEvent(irEvent, irDrawable);
	  
		//hide animal (even though its visibility should be turned off automatically by touch event)
		if (irDrawable.gsID.equals("blackbird"))
		{
			irDrawable.hide();
			
			// In cleaned mode the positive blackbird animation plays; in any other mode the
			// negative one plays.
			if (gnGameMode == c_ScreenModeCleaned)
				showDrawable("blackbird_action_pos");
			else
				showDrawable("blackbird_action_neg");
		}
		else
		if (irDrawable.gsID.equals("beaver_ski"))
		{
			irDrawable.hide();
			
			DOMovingObject lrMO = (DOMovingObject) grDrawableMap.get("beaver_ski_pos_phase3");
			if (lrMO != null)
			{
				//Randomize horizontal end position
				int lnLeft = su2D.randomInt(0, gnCanvasWidth - lrMO.grFinalPosCanvas.width()),
				    lnTop = lrMO.grFinalPosCanvas.top;
				
				lrMO.grFinalPosCanvas.offsetTo(lnLeft, lnTop);
				// The final position is recomputed after the rectangle is shifted, so the move
				// uses the new randomized end point.
				lrMO.recalculateFinalPos();
			}
			
			showDrawable("beaver_ski_pos");
			
			// This call is paired with processFinished in objectEndAnimEvent, which runs when
			// beaver_ski_pos_phase3 ends its animation.
			processStarted(suParams.processID_BeaverDam_BeaverSki);
		}
		else
		if (irDrawable.gsID.equals("beaver_swim_pos1"))
		{
			irDrawable.hide();
			showDrawable("beaver_swim_action1");
		}
		else
		if (irDrawable.gsID.equals("beaver_swim_pos2"))
		{
			irDrawable.hide();
			showDrawable("beaver_swim_action2");
		}
		else
		if (irDrawable.gsID.equals("beaver_builder"))
		{
			irDrawable.hide();
			showDrawable("beaver_builder_action"); 
		}
		else
		if (irDrawable.gsID.equals("beaver_jump_body"))
		{		
			irDrawable.hide();			
			showDrawable("beaver_jump_pos");
		}
		
		else
		if (irDrawable.gsID.startsWith("tree_"))
		{
			// objectTouchUpEvent resets this flag, so the tree shows only while it is pressed.
			irDrawable.gbVisible = true; //since it might be faded out
			irDrawable.playSound();
		}
	}
	
	@Override
	protected void objectTouchUpEvent(TouchGameEventUp irEvent,
			                          DrawableObject irDrawable)
	{
		super.objectTouchUpEvent(irEvent, irDrawable);

		//hide tree again when touch is released
		if (irDrawable.gsID.startsWith("tree_"))
			irDrawable.gbVisible = false;
	}
	
	protected void objectEndAnimEvent(DrawThread.EndAnimationEvent irEvent)
	{
		super.objectEndAnimEvent(irEvent);
		
		// The swim steps form a loop: action0 leads to pos1, touching pos1 plays action1, which
		// leads to pos2, and touching pos2 plays action2, which returns to pos1.
		if (irEvent.grDrawable.gsID.equals("beaver_swim_action0"))
		{
			hideDrawable("beaver_swim_action0");
			showDrawable("beaver_swim_pos1");
		}
		else
		if (irEvent.grDrawable.gsID.equals("beaver_swim_action1"))
		{
			hideDrawable("beaver_swim_action1");
			showDrawable("beaver_swim_pos2");
		}
		else
		if (irEvent.grDrawable.gsID.equals("beaver_swim_action2"))
		{
			hideDrawable("beaver_swim_action2");
			showDrawable("beaver_swim_pos1");
		}
		else
		if (irEvent.grDrawable.gsID.equals("beaver_ski_pos_phase3"))
		{
			processFinished(suParams.processID_BeaverDam_BeaverSki);
		}
		else
		if (irEvent.grDrawable.gsID.endsWith("_puff"))
		{
			irEvent.grDrawable.hide(true);
		}
		else
		if (irEvent.grDrawable.gsID.endsWith("_show"))
		{
			irEvent.grDrawable.hide(true);
		}
	} 
	
	@Override
	protected void initShowAnimals()
	{
		super.initShowAnimals();
		
	    //Initialize "... show" animations of this screen
		initAnimal("beaver_swim_show", "beaver_swim_puff");
		initAnimal("beaver_builder_show", "beaver_builder_puff");
		initAnimal("beaver_ski_show", "beaver_ski_puff");
		initAnimal("beaver_jump_show", "beaver_jump_puff");
	}
}
