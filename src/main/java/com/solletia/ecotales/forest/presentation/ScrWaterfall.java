/*
 * Drives the waterfall screen's animals, where each touch starts an animation and end-of-animation
 * events finish or chain it. The plane mouse, swimming mouse and deer each mark a process as
 * started on touch and finished when their last animation ends. The fox cycles f0→f1→f2→f3→f0:
 * touching a frame starts its transition animation, and that animation's end swaps in the next
 * frame with a puff. Once the screen is cleaned, a stats button appears, and releasing it pauses
 * the thread into the stats state.
 */
package com.solletia.ecotales.forest.presentation;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.support.Log;
import com.solletia.ecotales.forest.support.suParams;

public class ScrWaterfall extends AnimalsDrawThread {
	
	private static final String TAG = "ScrWaterfall";
	
	public ScrWaterfall(SurfaceHolder surfaceHolder, GameView irGameView, Handler handler, int inStatus, int inConfig,	Bundle irStateData) {
		super(surfaceHolder, irGameView, handler, inStatus, inConfig, irStateData);
		Log.d(TAG, "constructor");
		
	}

	@Override
	protected int getThreadID() {
		return scrID_Waterfall;
	}
	
	@Override
	protected void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable) {
		super.objectTouchDownEvent(irEvent, irDrawable);
		// The static sprite is replaced by its action animation. The process stays open until
		// mouse_plane_fly_2 ends.
		if(irDrawable.gsID.equals("mouse_plane")) {
			irDrawable.hide();
			showDrawable("mouse_plane_action_pos");
			processStarted(suParams.processID_Waterfall_Mouse_Plane);
			
		} else if(irDrawable.gsID.equals("fox_f0")) {
			showDrawable("fox_cloth");
			
		} else if(irDrawable.gsID.equals("fox_f1")) {
			showDrawable("fox_delay_f1");
			
		} else if(irDrawable.gsID.equals("fox_f2")) {
			showDrawable("fox_delay_f2");
		
		} else if(irDrawable.gsID.equals("fox_f3")) {
			showDrawable("fox_delay_f3");		
		
		} else if(irDrawable.gsID.equals("mouse_swim")) {
			irDrawable.hide();
			showDrawable("mouse_swim_action_0");
			processStarted(suParams.processID_Waterfall_Mouse_Swim);			
		} else if(irDrawable.gsID.equals("deer_body")) {
			irDrawable.hide();
			hideDrawable("deer_hurray");
			showDrawable("deer_action_phase_1");
			processStarted(suParams.processID_Waterfall_Deer);
			
		} else if(irDrawable.gsID.equals("btn_stats")) {
			irDrawable.hide();						
			showDrawable("btn_stats_pressed");		

		} else if(irDrawable.gsID.equals("btn_stats_anim")) {			
			irDrawable.hide();						
			showDrawable("btn_stats_pressed");		
			processFinished(suParams.processID_NextPageAnim);
			
		} else if(irDrawable.gsID.startsWith("tree_")) {
			irDrawable.gbVisible = true;
			irDrawable.playSound();
		} 
		
	}

	@Override
	protected void objectTouchUpEvent(TouchGameEventUp irEvent,	DrawableObject irDrawable) {
		super.objectTouchUpEvent(irEvent, irDrawable);
			
		// startsWith matches btn_stats, btn_stats_anim and btn_stats_pressed, so every stats
		// variant restores the plain button and opens the stats overlay. Setting the state and
		// cache flag before onPause means the paused thread has already recorded that stats are
		// showing.
		if(irDrawable.gsID.startsWith("btn_stats")) {
			showDrawable("btn_stats");
			hideDrawable("btn_stats_pressed");	
			showDrawable("option_background");
			gnThreadState = threadState_ShowStats;
			gbDrawToCache = true;
			onPause();
		} else if(irDrawable.gsID.startsWith("tree_")) {
			irDrawable.gbVisible = false;
		} 		
	}
	
	@Override
	protected void objectEndAnimEvent(DrawThread.EndAnimationEvent irEvent) {
		super.objectEndAnimEvent(irEvent);
		if(irEvent.grDrawable.gsID.equals("mouse_plane_fly_2")) {
			processFinished(suParams.processID_Waterfall_Mouse_Plane);
			
		} else if(irEvent.grDrawable.gsID.equals("mouse_swim_action_4")) {
			processFinished(suParams.processID_Waterfall_Mouse_Swim);
		} else if(irEvent.grDrawable.gsID.equals("fox_cloth")) {
			irEvent.grDrawable.hide();
			hideDrawable("fox_f0");
			showDrawable("fox_f1");
			showDrawable("fox_puff");
		} else if(irEvent.grDrawable.gsID.equals("fox_delay_f1")) {
			irEvent.grDrawable.hide();
			hideDrawable("fox_f1");
			showDrawable("fox_f2");
			showDrawable("fox_puff");			
		} else if(irEvent.grDrawable.gsID.equals("fox_delay_f2")) {
			irEvent.grDrawable.hide();
			hideDrawable("fox_f2");
			showDrawable("fox_f3");
			showDrawable("fox_puff");			
		} else if(irEvent.grDrawable.gsID.equals("fox_delay_f3")) {
			irEvent.grDrawable.hide();
			hideDrawable("fox_f3");
			showDrawable("fox_f0");
			showDrawable("fox_puff");			
		} else if(irEvent.grDrawable.gsID.equals("deer_action_phase_8")) {
			processFinished(suParams.processID_Waterfall_Deer);
			
		} else if(irEvent.grDrawable.gsID.endsWith("_show")) {
			irEvent.grDrawable.hide(true);
			
		}		
	}
	
	@Override
	public void setGameMode(int inValue, boolean ibAnimated) {
		super.setGameMode(inValue, ibAnimated);
		// Only the cleaned mode swaps the disabled stats button for an active one: animated, with
		// an open process, when ibAnimated is true, and static otherwise.
		if(inValue == c_ScreenModeCleaned) {
			hideDrawable("btn_stats_disabled");
			if(ibAnimated) {
				showDrawable("btn_stats_anim");
				processStarted(suParams.processID_NextPageAnim);
			}	else showDrawable("btn_stats");
		}
	}


	@Override 
	protected void initShowAnimals() {
		super.initShowAnimals();
		initAnimal("fox_show", "fox_init_puff");
		initAnimal("deer_show", "deer_puff");
		initAnimal("mouse_plane_show", "mouse_plane_puff");
		initAnimal("mouse_swim_show", "mouse_swim_puff");
	}
		
	
}
