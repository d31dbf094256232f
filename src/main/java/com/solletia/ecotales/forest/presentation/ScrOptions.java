package com.solletia.ecotales.forest.presentation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.R;
import com.solletia.ecotales.forest.engine.DOGraphicText;
import com.solletia.ecotales.forest.engine.DOSlider;
import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.event.BuyDialogClosedEvent;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.support.Log;
import com.solletia.ecotales.forest.support.suParams;

/**Thread for the frontend of the options screen.*/
public class ScrOptions extends GameDrawThread {
	/** music for the day time */
	private MediaPlayer grMusicDay = null;
	/** music for the night time */
	private MediaPlayer grMusicNight = null;
	private MediaPlayer grMusicAmbient = null;
	private MediaPlayer grMusicSounds = null;
	/**
	 * Points at grMusicDay or grMusicNight, chosen by setDayTimeValue; it is null until that first
	 * runs. It is never released on its own, because run releases the two players it can point to.
	 */
	private MediaPlayer grCurrentMusic = null;

	/** Tag for logs */
	private static final String TAG = "ScrOptions";
	
	/** background for the options screen */
	public Bitmap grBackground = null;
	/**
	 * Stays 0 until setOwnerThreadID is called, so onShowOptions treats the owner as not the menu
	 * until then.
	 */
	private int gnOwnerThreadID;
		
	/**
	 * Assigned only in recalculateMetrix; updateGameState reads these without a null check, so
	 * metrics must be recalculated before the first game update.
	 */
	private DOSlider grSliderMusic;
	private DOSlider grSliderAmbient;
	private DOSlider grSliderSounds;
	
	/**
	 * Constructor for the thread.
	 * @param surfaceHolder the surface holder for the canvas
	 * @param irGameView The GUI handler for this thread.
	 * @param irHandler the message handler
	 * @param inStatus the initial state of the thread
	 * @param inConfig the screen configuration (orientation) on activity start
	 * @param irStateData saved state of the parent activity
	 * */
	public ScrOptions(SurfaceHolder surfaceHolder,
			GameView irGameView, Handler irHandler,
			int inStatus, int inConfig, Bundle irStateData) {
		super(surfaceHolder, irGameView, irHandler, inStatus, inConfig, irStateData);
		
		Log.d(TAG, "constructor");
		
		// Settings store volumes as 0..100 and MediaPlayer takes 0.0..1.0, so 70 becomes 0.7f.
		// This value is shared by the day and night players and then overwritten for ambient and
		// sounds.
		float lnVolume = grSett.getInt("volumeMusic", suParams.defaultVolume_Music) / 100.0f;
			
		// MediaPlayer.create returns null when the player cannot be created, so every use of each
		// player below is null-checked.
		grMusicDay = MediaPlayer.create(grContext, R.raw.bg_music_day);
		if (grMusicDay != null) {
			grMusicDay.setLooping(true);
			grMusicDay.setVolume(lnVolume, lnVolume);
		}
		
		grMusicNight = MediaPlayer.create(grContext, R.raw.bg_music_night);
		if (grMusicNight != null) {
			grMusicNight.setLooping(true);
			grMusicNight.setVolume(lnVolume, lnVolume);
		}

		grMusicAmbient = MediaPlayer.create(grContext, R.raw.bd_ambient);
		if (grMusicAmbient != null) {
			grMusicAmbient.setLooping(true);
			
			lnVolume = grSett.getInt("volumeAmbient", suParams.defaultVolume_Ambient) / 100.0f;
			grMusicAmbient.setVolume(lnVolume, lnVolume);
		}
		
		grMusicSounds = MediaPlayer.create(grContext, R.raw.bd_beaver_builder);
		if (grMusicSounds != null) {
			grMusicSounds.setLooping(true);

			lnVolume = grSett.getInt("volumeSounds", suParams.defaultVolume_Sounds) / 100.0f;
			grMusicSounds.setVolume(lnVolume, lnVolume);
		}
	}

	/**
	* Run the thread; once it has finished, release its players.
	*/
	@Override
	public void run() {
		// Players are released only after the thread loop has returned, so no frame can touch a
		// released player.
		super.run();
		for (MediaPlayer lrPlayer : new MediaPlayer[] {grMusicDay, grMusicNight, grMusicAmbient, grMusicSounds}) {
			if (lrPlayer != null) {
				lrPlayer.release();
			}
		}
	}

	/**
	* Get the ID of the thread.
	* @return id of the thread 
	*/
	protected int getThreadID() {
		return scrID_Options;
	}

	/**
	* Render the objects & elements of the thread. Set the background bitmap for the screen if exists.
	* @param irCanvas - canvas where to render
	*/
	@Override
	public void doDraw(Canvas irCanvas) {
		if(grBackground != null)
			irCanvas.drawBitmap(grBackground, 0, 0, null);
		super.doDraw(irCanvas);
	}

	/**
	* Game iteration. Event processing for sliders if move.
	*/
	@Override
	public void updateGameState() {
		super.updateGameState();

		// Because this is an else-if chain, only one slider is applied per frame. If several
		// report moving, the first in the order music, ambient, sounds wins.
		if(grSliderMusic.gbIsMoving) {//music
			// Live preview only; the value is written to settings on touch up.
			float lnVolume = grSliderMusic.getValue() / 100.0f;
			if (grCurrentMusic != null) {
				grCurrentMusic.setVolume(lnVolume, lnVolume);
			}
		}
		else if(grSliderAmbient.gbIsMoving) {//ambient sounds
			float lnVolume = grSliderAmbient.getValue() / 100.0f;
			if (grMusicAmbient != null) {
				grMusicAmbient.setVolume(lnVolume, lnVolume);
			}
		}
		else if(grSliderSounds.gbIsMoving) {//sounds
			float lnVolume = grSliderSounds.getValue() / 100.0f;
			if (grMusicSounds != null) {
				grMusicSounds.setVolume(lnVolume, lnVolume);
			}
		}
	}
	
	/**
	* show/hide options menu depending on the parent activity (game or main menu)
	*/
	public void onShowOptions() {
		// Opened from the menu, a "main menu" button has no use. Both the normal and pressed
		// images are hidden so a pressed image cannot stay on screen.
		if(gnOwnerThreadID == scrID_Menu) {
			hideDrawable("btn_mainmenu");
			hideDrawable("btn_mainmenu_pressed");
		}
		else {
			showDrawable("btn_mainmenu");
		}

		if(grGameView.gbFullVersion) {
			hideDrawable("btn_buygame");
			hideDrawable("btn_buygame_pressed");
		}
		else {
			showDrawable("btn_buygame");
		}
	}
	
	/**
	* set current activity ID
	* @param inThreadID the ID of the calling activity
	*/
	public void setOwnerThreadID(int inThreadID) {
		gnOwnerThreadID = inThreadID;
		// Drawables exist only after metrics are recalculated. Before that, recalculateMetrix
		// re-applies the owner ID itself at its end.
		if(gbMetrixRecalculated) {
			onShowOptions();
		}
	}

	/**
	* Event fired when the touch screen is pressed down. If button pressed show it down.
	* @param irEvent - incoming event
	* @param irDrawable - selected object
	*/
	@Override
	protected void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable) {
		super.objectTouchDownEvent(irEvent, irDrawable);
		
		// Buttons show a pressed image by swapping visibility; objectTouchUpEvent swaps them back.
		if(irDrawable.gsID.equals("btn_day")) {
	    	irDrawable.hide();
	    	showDrawable("btn_day_pressed");
		}
		else if(irDrawable.gsID.equals("btn_night")) {
	    	irDrawable.hide();
	    	showDrawable("btn_night_pressed");
		}
		else if(irDrawable.gsID.equals("btn_auto")) {
	    	irDrawable.hide();
	    	showDrawable("btn_auto_pressed");
		}
		else if(irDrawable.gsID.equals("slider_music")) {//music
			float lnVolume = grSliderMusic.getValue() / 100.0f;
			if (grCurrentMusic != null) {
				grCurrentMusic.setVolume(lnVolume, lnVolume);
				grCurrentMusic.start();
			}
		}
		else if(irDrawable.gsID.equals("slider_sounds")) {//sounds
			float lnVolume = grSliderSounds.getValue() / 100.0f;
			if (grMusicSounds != null) {
				grMusicSounds.setVolume(lnVolume, lnVolume);
				grMusicSounds.start();
			}
		}
		else if(irDrawable.gsID.equals("slider_ambient")) {//ambient
			float lnVolume = grSliderAmbient.getValue() / 100.0f;
			if (grMusicAmbient != null) {
				grMusicAmbient.setVolume(lnVolume, lnVolume);
				grMusicAmbient.start();
			}
		}
		else if(irDrawable.gsID.equals("btn_close")) {
	    	irDrawable.hide();
	    	showDrawable("btn_close_pressed");
		}
		else if(irDrawable.gsID.equals("btn_buygame")) {
	    	irDrawable.hide();
	    	showDrawable("btn_buygame_pressed");
		}
		else if(irDrawable.gsID.equals("btn_mainmenu")) {
	    	irDrawable.hide();
	    	showDrawable("btn_mainmenu_pressed");
		}
	}

	/**
	* set game state to close
	*/
	public void closeOptions() {
		// The state is set before onPause so the pause is handled as hiding the options screen.
		gnThreadState = threadState_HideOptions;
		onPause();
	}
	
	/**
	* Event fired when the touch screen is pressed up.
	* Select correct buttons depending on selected object.
	* @param irEvent - incoming event
	* @param irDrawable - selected object
	*/
	@Override
	protected void objectTouchUpEvent(TouchGameEventUp irEvent, DrawableObject irDrawable) {
		super.objectTouchUpEvent(irEvent, irDrawable);

		if(irDrawable.gsID.equals("btn_day")) {
	    	irDrawable.show();
	    	hideDrawable("btn_day_pressed");
			setDayTimeValue(suParams.daytime_day);
		}
		else if(irDrawable.gsID.equals("btn_night")) {
	    	irDrawable.show();
	    	hideDrawable("btn_night_pressed");
			setDayTimeValue(suParams.daytime_night);
		}
		else if(irDrawable.gsID.equals("btn_auto")) {
	    	irDrawable.show();
	    	hideDrawable("btn_auto_pressed");
			setDayTimeValue(suParams.daytime_auto);
		}
		else if(irDrawable.gsID.startsWith("close_area_")) {
			closeOptions();
		}
		else if(irDrawable.gsID.equals("btn_close")) {
	    	hideDrawable("btn_close_pressed");
			irDrawable.show();
			closeOptions();
		}	
		else if(irDrawable.gsID.equals("slider_music")) {//music
			int lnValue = ((DOSlider)irDrawable).getValue();
			if (grCurrentMusic != null) {
				grCurrentMusic.pause();
			}
			// The volume is persisted only on release, not on every frame of the drag.
			grSett.putInt("volumeMusic", lnValue);
		}
		else if(irDrawable.gsID.equals("slider_sounds")) {
			int lnValue = ((DOSlider)irDrawable).getValue();
			if (grMusicSounds != null) {
				grMusicSounds.pause();
			}
			grSett.putInt("volumeSounds", lnValue);
		}
		else if(irDrawable.gsID.equals("slider_ambient")) {//ambient
			int lnValue = ((DOSlider)irDrawable).getValue();
			if (grMusicAmbient != null) {
				grMusicAmbient.pause();
			}
			grSett.putInt("volumeAmbient", lnValue);
		}
		else if(irDrawable.gsID.equals("btn_buygame")) {
	    	hideDrawable("btn_buygame_pressed");
			irDrawable.show();
			// All drawables stay disabled while the buy dialog is open; buyDialogClosedEvent
			// re-enables them.
			setAllDrawableEnable(false);
			sendMsg(thrMsg_BuyFullVersion);
		}
		else if(irDrawable.gsID.equals("btn_mainmenu")) {
	    	// The loading image is shown before the messages are sent, so it is on screen while
	    	// the next page is prepared.
	    	hideAllDrawables();
	    	showDrawable("loading");
	    	
	    	sendMsg(thrMsg_NextPage);	    	
	    	sendMsg(thrMsg_CheckRate);
		}
	}

	/**
	* Resuming the thread in new state
	*/
	@Override
	protected void resuming() {
		super.resuming();
	}

	/**
	* Animation of object finished.
	*/
	@Override
	protected void objectEndAnimEvent(DrawThread.EndAnimationEvent irEvent) {
		super.objectEndAnimEvent(irEvent);
	}

	/**
	* set value for the day time which be replayed (day, night or auto as for the time)
	* @param inValue the day time to be set
	*/
	private void setDayTimeValue(int inValue) {
		grSett.putInt("dayTimeSett", inValue);
		displayDayTimeValue(inValue);
		
		// Every value other than night selects day music, including auto.
		if(inValue == suParams.daytime_night) {//night
			grCurrentMusic = grMusicNight;
		}
		else {
			grCurrentMusic = grMusicDay;
		}
	}

	/**
	* Show correct buttons depending on selected time of the day.
	* @param inValue - day time
	*/
	private void displayDayTimeValue(int inValue) {
		//0: day, 1: night, 2: auto
		switch(inValue) {
		// A value matching no case leaves all the day-time buttons unchanged.
		case suParams.daytime_day:
			showDrawable("btn_day_checked");
			hideDrawable("btn_day_notchecked");
			hideDrawable("btn_night_checked");
			showDrawable("btn_night_notchecked");
			hideDrawable("btn_auto_checked");
			showDrawable("btn_auto_notchecked");
			break;
		case suParams.daytime_night:
			hideDrawable("btn_day_checked");
			showDrawable("btn_day_notchecked");
			showDrawable("btn_night_checked");
			hideDrawable("btn_night_notchecked");
			hideDrawable("btn_auto_checked");
			showDrawable("btn_auto_notchecked");
			break;
		case suParams.daytime_auto:
			hideDrawable("btn_day_checked");
			showDrawable("btn_day_notchecked");
			hideDrawable("btn_night_checked");
			showDrawable("btn_night_notchecked");
			showDrawable("btn_auto_checked");
			hideDrawable("btn_auto_notchecked");
		}
	}

	/**
	* Recalculate amd set all sliders.
	*/
	protected void recalculateMetrix() {
		super.recalculateMetrix();
		
		//get last setting for the day time
		setDayTimeValue(grSett.getInt("dayTimeSett", suParams.daytime_auto));

		//set the position of the sliders		
		grSliderMusic = ((DOSlider)grDrawableMap.get("slider_music"));
		// The slider IDs must exist in the map as DOSlider objects, or the cast or the setValue
		// call fails.
		grSliderMusic.setValue(grSett.getInt("volumeMusic", suParams.defaultVolume_Music));
		
		grSliderSounds = ((DOSlider)grDrawableMap.get("slider_sounds"));
		grSliderSounds.setValue(grSett.getInt("volumeSounds", suParams.defaultVolume_Sounds));
		
		grSliderAmbient = ((DOSlider)grDrawableMap.get("slider_ambient"));
		grSliderAmbient.setValue(grSett.getInt("volumeAmbient", suParams.defaultVolume_Ambient));
		
		// The price texts are optional in the layout and are skipped when absent.
		DOGraphicText lrPrice = (DOGraphicText)grDrawableMap.get("txt_price");
		if(lrPrice != null) {
			lrPrice.setValue(grGameView.gsFullVer_Price);
		}		
		DOGraphicText lrPricePressed = (DOGraphicText)grDrawableMap.get("txt_price_pressed");
		if(lrPricePressed != null) {
			lrPricePressed.setValue(grGameView.gsFullVer_Price);
		}		
		
		// Re-applies owner-dependent button visibility now that the drawables exist.
		setOwnerThreadID(gnOwnerThreadID);
	}

	/**
	* Buy dialog closed. If game bought hide the button to buy the game.
	*/
	@Override
	protected void buyDialogClosedEvent(BuyDialogClosedEvent irEvent) {
		super.buyDialogClosedEvent(irEvent);
		// Both button images are hidden so a pressed image cannot remain. In either case the
		// drawables disabled at purchase are enabled again.
		if(irEvent.fullVersion){
			hideDrawable("btn_buygame");
			hideDrawable("btn_buygame_pressed");
		}
		else {
			showDrawable("btn_buygame");
		}
		setAllDrawableEnable(true);
	}
}
