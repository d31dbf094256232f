package com.solletia.ecotales.forest.presentation;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.engine.DOGraphicText;
import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.support.Log;
import com.solletia.ecotales.forest.support.suParams;

/**Thread starting the activity for frontend of statistics results.*/
public class ScrStats extends GameDrawThread {
	private static final String TAG = "ScrStats";
	
	/** background bitmap for the statistics results screen */
	public Bitmap grBackground = null;
	/** variable to flag that all results are processed */
	private boolean gbFinished;
	/** duration of the results display. */
	private long gnDuration;
	/** Total score of the result table */
	private int gnTotalScore;
	/** Score of the result before calculation time */
	private int gnTotalScorePreCalc;
	/** score after operations/calculations with the table value's */
	private int gnFinalScore;
	/** best score for all time played */
	private int gnBestScore;
	/** score of the beaver dam */
	private LevelScoreData grScoreBeaverDam;
	/** score of the meadow */
	private LevelScoreData grScoreMeadow;
	/** score of the forest */
	private LevelScoreData grScoreForest;
	/** score of the cave */
	private LevelScoreData grScoreCave;
	/** score of the waterfall */
	private LevelScoreData grScoreWaterfall;	
	/** temporary score value for calculation */
	private int gnRelBonus, gnRelScore;
	/** Bitmap of the result table to share as image it */
	public Bitmap grScoreBitmap = null;
	/** a string name for the score - bitmap name */
	public String gsScoreBitmapName = null;
	
	/**
	 * Constructor for the thread.
	 * @param surfaceHolder the surface holder for the canvas
	 * @param irGameView The GUI handler for this thread.
	 * @param irHandler the message handler
	 * @param inStatus the initial state of the thread
	 * @param inConfig the screen configuration (orientation) on activity start
	 * @param irStateData saved state of the parent activity
	 * */
	public ScrStats(SurfaceHolder surfaceHolder,
			GameView irGameView, Handler irHandler,
			int inStatus, int inConfig, Bundle irStateData) {
		super(surfaceHolder, irGameView, irHandler,inStatus, inConfig, irStateData);
		
		Log.d(TAG, "constructor");
	}

	/**
	* Get the ID of the thread.
	* @return id of the thread 
	*/
	protected int getThreadID() {
		return scrID_Stats;
	}

	/**
	* Render the objects & elements of the thread. Set the background bitmap for the screen if exists.
	* @param irCanvas - canvas where to render
	*/
	@Override
	public void doDraw(Canvas irCanvas) {
		if(grBackground != null) {
			irCanvas.drawBitmap(grBackground, 0, 0, null);
		}
		super.doDraw(irCanvas);
	}

	/**
	 * Method to calculate proportional ration.
	 * t = cumulative actual time
	 * d = delay time
	 * e = effect duration
	 * result = value * (t - d) / e
	 * @param inValue the value to calculate
	 */
	private int calculateRelativeValue(int inValue, long inShowDelay, long inRunDelay) {
		// The product is computed in long, so large scores cannot overflow int. For example, value
		// 5000, gnDuration 1250000, delay 1000000 and run 1000000 give 5000 * 250000 / 1000000 =
		// 1250.
		return (int)(inValue * (gnDuration - inShowDelay) / inRunDelay);
	}

	/**
	 * Set Edit value with Delay
	 * @param irData the score data object
	 * @param  inShowDelay the display delay time
	 * @param inRunDelay the display animation duration time
	 */
	private void setEditsValueDelay(LevelScoreData irData, long inShowDelay, long inRunDelay) {
		// A row starts only once its delay has elapsed; a finished row is never touched again.
		if((!irData.finished) && (gnDuration >= inShowDelay)) {
			//init
			if(irData.score == -1) {
				//level not clean
				irData.finished = true;

				// A score of -1 means no score was stored for the level (see getLevelScore). The
				// row is filled with placeholders and finishes at once.
				setEditValue(irData.editNamePrefix + "_time", "--:--");
				setEditValue(irData.editNamePrefix + "_bonus", "----");
				setEditValue(irData.editNamePrefix + "_score", "----");
			}
			else if(gnDuration < inShowDelay + inRunDelay) {
				//set relative value
				//*************TIME***********************
				setEditValue(irData.editNamePrefix + "_time", irData.time);
				
				//**********BONUS, SCORE********************
				gnRelBonus = calculateRelativeValue(irData.bonus, inShowDelay, inRunDelay);
	        	gnRelScore = calculateRelativeValue(irData.score, inShowDelay, inRunDelay);
	        	setEditValue(irData.editNamePrefix + "_bonus", String.valueOf(gnRelBonus));
	        	setEditValue(irData.editNamePrefix + "_score", String.valueOf(gnRelScore));
	        	
	        	// gnTotalScore is reset every frame, so it holds only the partial values of rows
	        	// still animating. Finished rows are counted once, in gnFinalScore.
	        	gnTotalScore += gnRelBonus + gnRelScore;
	        	if((gnTotalScore + gnFinalScore) > gnBestScore) {
	        		gnBestScore = gnTotalScore + gnFinalScore;
	        	}
			}
			else {
				setEditValue(irData.editNamePrefix + "_time", irData.time);
				setEditValue(irData.editNamePrefix + "_bonus", String.valueOf(irData.bonus));
				setEditValue(irData.editNamePrefix + "_score", String.valueOf(irData.score));
	        	
				irData.finished = true;
				
	        	gnFinalScore += irData.bonus + irData.score;
	        	if((gnTotalScore + gnFinalScore) > gnBestScore) {
	        		gnBestScore = gnTotalScore + gnFinalScore;
	        	}
			}
		}
		
		// gbFinished is set true before the rows are processed, and each row ANDs into it. It
		// stays true only if all five rows are finished.
		gbFinished = gbFinished && irData.finished;
	}

	/**
	* Game iteration. Set all parts of table (bonus, score, best score).
	*/
	@Override
	public void updateGameState() {
		// Frame durations accumulate into the animation clock; recalculateMetrix resets it to 0.
		gnDuration += gnLastFrameDuration;
		gnTotalScore = 0;
		
		if(!gbFinished) {
			//staggered display of the table rows
			gbFinished = true;
			
			// Rows start 500000 apart and each runs for 1000000, so they overlap. The last row
			// completes at 3000000.
			setEditsValueDelay(grScoreBeaverDam, 0, 1000000);
			setEditsValueDelay(grScoreMeadow, 500000, 1000000);
			setEditsValueDelay(grScoreForest, 1000000, 1000000);
			setEditsValueDelay(grScoreCave, 1500000, 1000000);
        	setEditsValueDelay(grScoreWaterfall, 2000000, 1000000);
        	        	
        	//*********************TOTAL SCORE************************
        	setEditValue("txt_your_score", String.valueOf(gnTotalScore + gnFinalScore));

        	//******************BEST SCORE***************************
        	setEditValue("txt_best_score", String.valueOf(gnBestScore));
        	
        	if(gbFinished) {
        		// Runs once: after gbFinished is true this block is skipped on later frames.
        		grSett.putInt("bestScore", gnBestScore);
        		
        		processFinished(suParams.processID_Statistics);	    			
        	}
        }
		
		super.updateGameState();
	}

	/**
	* Event fired when the touch screen is pressed down. If button pressed show it down.
	* @param irEvent - incoming event
	* @param irDrawable - selected object
	*/
	@Override
	protected void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable) {
		super.objectTouchDownEvent(irEvent, irDrawable);
		
		if(irDrawable.gsID.equals("btn_close")) {
	    	irDrawable.hide();
	    	showDrawable("btn_close_pressed");
		}		
		else if(irDrawable.gsID.equals("btn_mainmenu")) {
	    	irDrawable.hide();
	    	showDrawable("btn_mainmenu_pressed");
		}
		else if(irDrawable.gsID.equals("btn_share")) {
	    	irDrawable.hide();
	    	showDrawable("btn_share_pressed");
		}
		else if(irDrawable.gsID.equals("btn_restart")) {
	    	irDrawable.hide();
	    	showDrawable("btn_restart_pressed");
		}		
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

		if(irDrawable.gsID.startsWith("close_area_")) {
			onStop();
		}
		else if(irDrawable.gsID.equals("btn_close")) {
	    	hideDrawable("btn_close_pressed");
			irDrawable.show();
			onStop();
		}
		else if(irDrawable.gsID.equals("btn_mainmenu")) {
	    	hideAllDrawables();
	    	showDrawable("loading");
	    	sendMsg(thrMsg_NextPage);
        	
        	sendMsg(thrMsg_ShowAd);
        	sendMsg(thrMsg_CheckRate);
		}
		else if(irDrawable.gsID.equals("btn_share")) {
	    	irDrawable.show();
	    	hideDrawable("btn_share_pressed");
	    	
	    	sendScore();//copy score to bitmap
		}
		else if(irDrawable.gsID.equals("btn_restart")) {
	    	irDrawable.show();
	    	hideAllDrawables();
	    	showDrawable("loading");

        	sendMsg(thrMsg_RestartGame);
        	sendMsg(thrMsg_CheckRate);
		}		
	}

	/**
	 * Calculate bonus (time) for the stage
	 * @param inTimeSec the time to clean the stage
	 * @param inTrashPerLevel number of the trash items
	 * @return bonus
	 */
	private int calculateBonus(float inTimeSec, int inTrashPerLevel) {
		// For example, not in child mode, with 10 s and 4: 10 - 3 = 7; (7 + 1.5 - 1) / 1.5 = 5;
		// 10000 / 5 = 2000. At exactly 1 s the divisor is 1, which matches the early return of
		// 10000 below 1 s.
		int lnMaxBonus = 10000;
		float lnTimeCoeficient = 1.5f;//sec per period
		float lnTimeSec;
		
		if(gbChildMode) {
			// Integer division: 5 / 3 is 1.
			lnTimeSec = inTimeSec - inTrashPerLevel / 3;
		}
		else {
			lnTimeSec = inTimeSec - (inTrashPerLevel - 1);
		}
		
		if(lnTimeSec < 1.0f)
			return lnMaxBonus;//bonus = maximum 
		
		return Math.round(lnMaxBonus / ((lnTimeSec + lnTimeCoeficient - 1.0f) / lnTimeCoeficient));
	}

	/**
	* Animation of object finished.
	*/
	@Override
	protected void objectEndAnimEvent(DrawThread.EndAnimationEvent irEvent) {
		super.objectEndAnimEvent(irEvent); 
	}

	/**
	 * Set value to the edit item
	 * @param isDrawableID the drawable id to set
	 * @param isValue the value to set
	 */
	private void setEditValue(String isDrawableID, String isValue) {
		DOGraphicText lrItem = (DOGraphicText)grDrawableMap.get(isDrawableID);
		if(lrItem != null) {
			lrItem.setValue(isValue);
		}
	}

	/**
	* Retrieve the level score data.
	* @param inThreadID id of the level thread
	* @param isEditNamePrefix level name
	* @param inLevel the difficulty level
	*/
	@SuppressLint("DefaultLocale")
	private LevelScoreData getLevelScore(int inThreadID, String isEditNamePrefix, int inLevel) {
		LevelScoreData lrData = new LevelScoreData();
		// A missing key yields -1, which marks the level as not cleaned.
		lrData.score = grStateData.getInt("score_" + String.valueOf(inThreadID), -1);
		lrData.editNamePrefix = isEditNamePrefix;

		if(lrData.score > -1) {
			long lnTimeMilis = grStateData.getLong("cleantime_" + String.valueOf(inThreadID), 0);
			
			// Clamped to 59:59 so the minutes always fit the two-digit "mm:ss" format.
			if(lnTimeMilis > 3599000) {//time more then one hour
				lnTimeMilis = 3599000;
			}
			
			// For example, 125000 ms gives 2 min and 5 s, shown as "02:05". The clamp above keeps
			// the int cast in range.
			int lnSeconds = ((int) (lnTimeMilis / 1000)) % 60;
			int lnMin = (int) lnTimeMilis / 60000;
			
			lrData.time = String.format("%02d:%02d", lnMin, lnSeconds);
			
			// The difficulty level is what is passed as the second argument of calculateBonus.
			lrData.bonus = calculateBonus(lnTimeMilis / 1000.0f, inLevel);
			
			// Full values are summed here at once, without animation. The shared image uses this
			// sum for both its file name and its value.
			gnTotalScorePreCalc += lrData.score + lrData.bonus;
		}
		
		return lrData;
	}

	/**
	* Recalculate and show parts of the table and retrieve all level score data.
	*/
	@Override
	protected void recalculateMetrix() {
		super.recalculateMetrix();
		
		// Counters are reset before the rows are rebuilt, so getLevelScore accumulates into a
		// zeroed gnTotalScorePreCalc.
		gnDuration = 0;	
		gnTotalScore = 0;
		gnFinalScore = 0;	
		gnTotalScorePreCalc = 0;
			
		int lnDifficultyLevel = grSett.getInt("difficultyLevel", c_difficultyLevel_Easy);
			
		grScoreBeaverDam = getLevelScore(scrID_BeaverDam, "txt_beaverdam", lnDifficultyLevel);

    	grScoreMeadow = getLevelScore(scrID_Meadow, "txt_meadow", lnDifficultyLevel);

    	grScoreForest = getLevelScore(scrID_Forest, "txt_forest", lnDifficultyLevel);

    	grScoreCave = getLevelScore(scrID_Cave, "txt_cave", lnDifficultyLevel);

    	grScoreWaterfall = getLevelScore(scrID_Waterfall, "txt_waterfall", lnDifficultyLevel);

    	// The best score starts from the stored value and rises during the animation as the
    	// running total passes it.
    	gnBestScore = grSett.getInt("bestScore", 0);
		setEditValue("txt_best_score", String.valueOf(gnBestScore));
		
		// Paired with processFinished once every row has completed in updateGameState.
		processStarted(suParams.processID_Statistics);
	}
	
	/**
	* send the score bitmap to parent activity to be shared in social networks as image
	*/
	private void sendScore() {
		DrawableObject lrBG = grDrawableMap.get("imgscore_bg");
		DOGraphicText lrScore = (DOGraphicText)grDrawableMap.get("imgscore_value");
		
		int lnWidth = lrBG.grDstRectScene.width();
		int lnHeight = lrBG.grDstRectScene.height();
		
		// The image is sized to the background's scene rectangle. ARGB_8888 uses 4 bytes per
		// pixel.
		grScoreBitmap = Bitmap.createBitmap(lnWidth, lnHeight, Bitmap.Config.ARGB_8888);
		gsScoreBitmapName = "score_" + String.valueOf(gnTotalScorePreCalc) + ".jpg";
		Canvas lrBmpCanvas = new Canvas(grScoreBitmap);
       
		// Scene coordinates are used as canvas coordinates so the objects draw into the offscreen
		// bitmap. Visibility is on only for this draw and then turned off again.
		lrBG.grDstRectCanvas = lrBG.grDstRectScene;
		lrBG.gbVisible = true;
		lrBG.doDraw(lrBmpCanvas);
		lrBG.gbVisible = false;
		
		lrScore.grDstRectCanvas = lrScore.grDstRectScene;
		// Glyph rectangles are rebuilt from the source rectangles so the score text draws unscaled
		// into the bitmap.
		lrScore.grDimensionsCanvas.clear();
		Rect lrRectCanvas;
		for(Rect lrRectScene : lrScore.grDimensionsSource) {
			lrRectCanvas = new Rect(lrRectScene.left, lrRectScene.top, lrRectScene.right, lrRectScene.bottom);
			lrScore.grDimensionsCanvas.add(lrRectCanvas);
		}
		
		lrScore.setValue(String.valueOf(gnTotalScorePreCalc));
		lrScore.gbVisible = true;
		lrScore.doDraw(lrBmpCanvas);
		lrScore.gbVisible = false;
		
		// Sent after the bitmap and its name are set; the receiver reads them from the public
		// fields.
		sendMsg(thrMsg_ScoreShare);
	}

	/** 
	* class for the score table results
	* */
	public class LevelScoreData {
		/**
		 * -1 when no score was stored for the level; time and bonus are set only when the score is
		 * at least 0.
		 */
		public int score;
		public String time;		
		public int bonus;
		public String editNamePrefix;
		public boolean finished;
		
		public LevelScoreData() {
			finished = false;
		}
	}
}
