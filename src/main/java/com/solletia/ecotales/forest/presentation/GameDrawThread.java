/*
 * Runs one game screen of the trash-cleaning game on a drawing thread. It builds the scene from an
 * XML config, places trash items from a shared pool into trash areas, and tracks the score and the
 * time spent cleaning. Touching trash brings a trash can in from one side; each cleaned item adds
 * its score, and when none are left on screen the mode switches to cleaned, showing the page-turn
 * button and a celebration animation. A page turn slides the global offset each frame in
 * updateGameState, then saves state into the shared Bundle and sends a handler message. loadData
 * must run before recalculateMetrix, because recalculateMetrix uses the TrashAreaManager that
 * loading creates and places the trash itself.
 */
package com.solletia.ecotales.forest.presentation;

import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.R;
import com.solletia.ecotales.forest.engine.DOGraphicText;
import com.solletia.ecotales.forest.engine.DOMovingObject;
import com.solletia.ecotales.forest.engine.DOMultiAnimation;
import com.solletia.ecotales.forest.engine.DOMultiDrawable;
import com.solletia.ecotales.forest.engine.DOOscilationAnimation;
import com.solletia.ecotales.forest.engine.DOSimpleAnimation;
import com.solletia.ecotales.forest.engine.DOSimpleDrawable;
import com.solletia.ecotales.forest.engine.DOSlider;
import com.solletia.ecotales.forest.engine.DOStaticBitmap;
import com.solletia.ecotales.forest.engine.DOTouchArea;
import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.engine.SoundPoolContainer;
import com.solletia.ecotales.forest.event.BackPressedEvent;
import com.solletia.ecotales.forest.event.BuyDialogClosedEvent;
import com.solletia.ecotales.forest.event.DayTimeEvent;
import com.solletia.ecotales.forest.event.GameEvent;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.event.TrashCleanedEvent;
import com.solletia.ecotales.forest.support.Log;
import com.solletia.ecotales.forest.support.su2D;
import com.solletia.ecotales.forest.support.suParams;
import com.solletia.ecotales.forest.support.suSettings;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Subclasses override getThreadID to name their screen. That ID keys the saved score, cleaning
 * time and trash list in the state Bundle, and afterLoadData and afterFillTrashAreas let
 * subclasses add their own setup.
 */
public class GameDrawThread extends DrawThread {
	/**
	 * Set by startPrevScrTransition or startNextScrTransition. While a flag is set,
	 * updateGameState slides the scene and canDestroyDrawable keeps the matching transition image.
	 */
	protected boolean gbPrevPageTransition;
	protected boolean gbNextPageTransition;

	/**
	 * Handler message codes spaced by 10 from 900, giving 900, 910, 920 and 930.
	 */
	public final static int thrMsg_BuyFullVersion = 900;
	public final static int thrMsg_OpenFBPage = thrMsg_BuyFullVersion + 10;
	public final static int thrMsg_OpenTwitterPage = thrMsg_OpenFBPage + 10;
	public final static int thrMsg_ScoreShare = thrMsg_OpenTwitterPage + 10;

	public static final int trashLevelPositionInsideCan = 5000;
	/**
	 * Canvas values are derived in recalculateMetrix from the scene values read from the screen
	 * XML. The ground line scales placed trash, and the can level decides its layer.
	 */
	private int gnTrashCanLevelCanvas;
	protected int gnTrashGroundCanvas;
	private int gnTrashCanLevelScene;
	private int gnTrashGroundScene;
	protected Bundle grThreadStateData;

	/**
	 * Screen IDs. The base class returns scrID_Splash, and loadGameData skips the trash pool for
	 * splash, menu, options and stats.
	 */
	protected static final int scrID_Splash = 10;
	protected static final int scrID_Menu = 20;
	protected static final int scrID_Tutorial = 30;
	protected static final int scrID_BeaverDam = 40;
	protected static final int scrID_Meadow = 50;
	protected static final int scrID_Forest = 60;
	protected static final int scrID_Cave = 70;
	protected static final int scrID_Waterfall = 80;
	protected static final int scrID_Options = 90;
	protected static final int scrID_Stats = 100;
	protected static final int scrID_ForestPreview = 110;

	/**
	 * Pool of trash items read from trash_items. Placing an item removes it from the pool, so each
	 * pool item is used at most once.
	 */
	public ArrayList<DOTrashObject> grTrashObjects;
	public TrashAreaManager grTrashAreasManager;

	/**
	 * The stored difficulty value is the number of trash items placed on a fresh screen; for
	 * example, Medium places 15.
	 */
	protected static final int c_difficultyLevel_Easy = 10;
	protected static final int c_difficultyLevel_Medium = 15;
	protected static final int c_difficultyLevel_Hard = 20;

	/**
	 * Stays -1 until recalculateMetrix converts the scene width of 2047 into canvas pixels.
	 */
	private int gnPageTransitionWidth = -1;
	private int gnPageTransitionWidthScene = 2047;

	/**
	 * Canvas left edge of the score area. If this edge plus the ad view width passes the canvas
	 * width, AdjustHUDtoAdView switches to the _Vert layout.
	 */
	private int gnMinimalScoreLeft;
	private int gnMinimalScoreLeftScene = 1030;

	/**
	 * The _Orig rects hold the layout from the screen XML and are captured before any HUD
	 * adjustment. The _Vert rects hold the alternative layout converted from the _Vert_Scene
	 * values.
	 */
	private Rect grLabelScore_Orig;
	private Rect grtxtScore_Orig;
	private Rect grPageTurnBack_Orig;
	private Rect grPageTurnBackPres_Orig;

	private Rect grLabelScore_Vert;
	private Rect grtxtScore_Vert;
	private Rect grPageTurnBack_Vert;
	private Rect grPageTurnBackPres_Vert;

	private Rect grLabelScore_Vert_Scene = new Rect(100, 32, 199, 45);
	private Rect grtxtScore_Vert_Scene = new Rect(100, 74, 506, 105);
	private Rect grPageTurnBack_Vert_Scene = new Rect(100, 215, 155, 156);
	private Rect grPageTurnBackPres_Vert_Scene = new Rect(110, 225, 155, 156);

	/**
	 * Incremented for each trash item added and decremented for each one cleaned; reaching zero
	 * marks the screen cleaned.
	 */
	protected int gnTrashCountOnScreen = 0;
	protected int gnGameMode = c_ScreenModeWithTrash;
	protected int activeTrashCan = c_activeTrashCan_None;
	/**
	 * The trash-can and garbage-can constants share the values 1 and 2, so a trash object's
	 * gnGarbageCan can be compared with either set.
	 */
	protected static final int c_activeTrashCan_None = 0;
	protected static final int c_activeGarbageCanLeft = 1;
	protected static final int c_activeGarbageCanRight = 2;
	protected static final int c_activeTrashCan_Left = 1;
	protected static final int c_activeTrashCan_Right = 2;

	/**
	 * Drop zones for the can that moved in. On touch down, the active fields are pointed at either
	 * the left or the right canvas rects.
	 */
	public Rect leftGarbageCanDetectAreaCanvas;
	public Rect rightGarbageCanDetectAreaCanvas;
	public Rect activeGarbageCanDetectArea;
	public Rect leftFullGarbageCanDetectAreaCanvas;
	public Rect rightFullGarbageCanDetectAreaCanvas;
	public Rect activeFullGarbageCanDetectArea;

	public Rect leftGarbageCanDetectAreaScene = new Rect(96, 992, 256, 240);
	public Rect rightGarbageCanDetectAreaScene = new Rect(-384, 992, 256, 240);
	public Rect leftFullGarbageCanDetectAreaScene = new Rect(96, 992, 256, 400);
	public Rect rightFullGarbageCanDetectAreaScene = new Rect(-384, 992, 256, 400);

	private DOTrashCan grTrashCanLeft;
	private DOTrashCan grTrashCanRight;
	/**
	 * Templates read from trash_items. In child mode they are copied for each placed trash item.
	 */
	private DOSimpleAnimation grTrashPuffSource;
	private DOMovingObject grTrashScoreSource;

	/**
	 * Which can the picked trash item is aimed at; set on touch down.
	 */
	public int gnActiveGarbageCan = 0;
	protected static final int c_ScreenModeWithTrash = 0;
	protected static final int c_ScreenModeCleaned = 1;
	private String gsActiveTrashID;

	private DOGraphicText grTxtScore;
	private String gsAmbientSound;
	/**
	 * -1 means no ambient sound was loaded. gnCurrentAmbientSoundID stays 0 until the sound
	 * container returns a nonzero stream ID.
	 */
	private int gnAmbientSoundID = -1;
	private int gnCurrentAmbientSoundID = 0;
	private boolean gbPlayAmbient = true;
	public boolean gbDataLoaded = false;
	/**
	 * Milliseconds spent cleaning this screen, summed over play periods and persisted per thread
	 * ID in the state Bundle.
	 */
	private long gnCleaningDuration = 0;
	private long gnCleaningStartedAt;
	/**
	 * When true, the next updateGameState records a new cleaning start time; onResume sets it
	 * again.
	 */
	private boolean gbSaveStartTime = true;
	/**
	 * Set once a page transition completes, so later back presses no longer open the options.
	 */
	private boolean gbClosing = false;
	/**
	 * Re-read from settings in recalculateMetrix, with a default of true. In child mode, trash is
	 * cleaned in place with puff and score animations, and touching trash brings in no can.
	 */
	public boolean gbChildMode = false;

	protected suSettings grSett;
	protected Bundle grStateData;

	private int gnTotalScore;
	private int gnLevelScore;
	private int gnXMLConfigID;
	private int gnThreadDayTimeValue;

	private final static String TAG = "GameDrawThread";

	/**
	 * Base screen ID. Because it forms Bundle keys such as score_10 and threadID_10, each screen
	 * must keep returning the same value.
	 */
	@Override
	protected int getThreadID() {
		return scrID_Splash;
	}

	private void trashAddedToScreen() {
		gnTrashCountOnScreen++;
	}

	/**
	 * Turns the screen XML into drawables. The screen tag sets the scene size, frame duration,
	 * trash lines and ambient sound. Each item tag becomes a drawable chosen by its type attribute
	 * and added at its layer position, except trash areas, which go to the TrashAreaManager.
	 */
	private void loadGameData(int inConfig) {
		int lnWidth = 0;
		int lnHeight = 0;
		int lnThreadID = this.getThreadID();

		// The trash pool is loaded only once per thread and never for non-game screens.
		if ((grTrashObjects == null) && (lnThreadID != scrID_Splash)
				&& (lnThreadID != scrID_Menu) && (lnThreadID != scrID_Options)
				&& (lnThreadID != scrID_Stats))
			loadTrashObjects();
		// A new manager is created on every call, so areas from an earlier load are dropped.
		grTrashAreasManager = new TrashAreaManager(this);
		XmlResourceParser lrXLData = grResources.getXml(inConfig);
		try {
			lrXLData.next();
			int lnEventType = lrXLData.getEventType();
			while (lnEventType != XmlResourceParser.END_DOCUMENT) {
				String lsElementName = lrXLData.getName();
				switch (lnEventType) {
				case XmlResourceParser.START_DOCUMENT:
					break;
				case XmlResourceParser.END_DOCUMENT:
					break;
				case XmlResourceParser.START_TAG:
					if (lsElementName.equals("screen")) {
						gsThreadID = lrXLData.getAttributeValue(null, "name");
						lnWidth = lrXLData.getAttributeIntValue(null, "screenWidth", 0);
						lnHeight = lrXLData.getAttributeIntValue(null, "screenHeight", 0);
						// The config value is scaled by 1000; the default of 100 becomes 100000,
						// which is the duration passed to the animations.
						gnFrameDurationCfg = lrXLData.getAttributeIntValue(null, "animFrameDuration", 100)*1000L;
						// Both lines default to the screen height when the attribute is missing,
						// which puts them at the bottom of the scene.
						gnTrashGroundScene = lrXLData.getAttributeIntValue(null, "trashGroundTop", lnHeight);
						gnTrashCanLevelScene = lrXLData.getAttributeIntValue(null, "trashCanLevel", lnHeight);
						
						gsAmbientSound = lrXLData.getAttributeValue(null, "ambientSoundEffect");
						if (!TextUtils.isEmpty(gsAmbientSound)) {
							// Only loaded here; updateGameState starts playback.
							gnAmbientSoundID = loadSound(gsAmbientSound, SoundPoolContainer.playerType_mediaPlayer);
						}
					} else if (lsElementName.equals("item")) {
						String lsItemType = lrXLData.getAttributeValue(null, "type");
						if (lsItemType.equals("simpleDrawable")) {
							DrawableObject lrDrawableObject = new DOSimpleDrawable(this, lrXLData);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
						} else if (lsItemType.equals("multiDrawable")) {
							DrawableObject lrDrawableObject = new DOMultiDrawable(this, lrXLData);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
						} else if (lsItemType.equals("simpleAnimation")) {
							DrawableObject lrDrawableObject = new DOSimpleAnimation(this, lrXLData, gnFrameDurationCfg);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
						} else if (lsItemType.equals("multiAnimation")) {
							DrawableObject lrDrawableObject = new DOMultiAnimation(this, lrXLData, gnFrameDurationCfg);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
						} else if (lsItemType.equals("oscilationAnimation")) {
							DrawableObject lrDrawableObject = new DOOscilationAnimation(this, lrXLData);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
						} else if (lsItemType.equals("movingObject")) {
							DrawableObject lrDrawableObject = new DOMovingObject(this, lrXLData);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
						} else if (lsItemType.equals("trashItem")) {
							// Trash declared directly in the config counts toward the on-screen
							// total, just like trash placed from the pool.
							trashAddedToScreen();
							DrawableObject lrDrawableObject = new DOTrashObject(this, lrXLData);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
						} else if (lsItemType.equals("trashCan")) {
							DrawableObject lrDrawableObject = new DOTrashCan(this, lrXLData);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
						} else if (lsItemType.equals("trashArea")) {
							grTrashAreasManager.addArea(lrXLData);
						} else if (lsItemType.equals("touchArea")) {
							DrawableObject lrDrawableObject = new DOTouchArea(this, lrXLData);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
						} else if (lsItemType.equals("slider")) {
							DrawableObject lrDrawableObject = new DOSlider(this, lrXLData);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
						} else if (lsItemType.equals("graphicText")) {
							DrawableObject lrDrawableObject = new DOGraphicText(this, lrXLData);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
							// The score text is kept so each cleaned item can update it. It starts
							// at the total score carried over from earlier screens.
							if (lrDrawableObject.gsID.equals("txtScore")){
								grTxtScore = (DOGraphicText) lrDrawableObject;
								grTxtScore.setValue(String.valueOf(gnTotalScore));
							}
						} else if (lsItemType.equals("staticBitmap")) {
							DrawableObject lrDrawableObject = new DOStaticBitmap(this, lrXLData);
							addDrawableObject(lrDrawableObject.gnPosition, lrDrawableObject);
						}
					}
					break;
				case XmlResourceParser.TEXT:
					break;
				}
				lnEventType = lrXLData.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			lrXLData.close();
		}
		// Runs even after a parse error. If no screen tag was read, the width and height are 0.
		setSceneSize(lnWidth, lnHeight);
		Log.d(TAG, "loadGameData_end");
	}

	/**
	 * Returns the _night variant only at night; any other day-time value gets the _day variant.
	 */
	private DrawableObject getDaytimeDrawable(String isID){
		if (gnThreadDayTimeValue == suParams.daytime_night)
			return grDrawableMap.get(isID + "_night");
		
		return grDrawableMap.get(isID + "_day");
	}
	
	/**
	 * Shows the next-screen image and clears both touch listener lists so this screen receives no
	 * more input. updateGameState then slides the scene left.
	 */
	protected void startNextScrTransition() {
		DrawableObject lrNextScreen = getDaytimeDrawable("nextScreen"); 
		lrNextScreen.show();
		if (grTouchUpListeners != null) {
			grTouchUpListeners.clear();
		}
		if (grTouchDownListeners != null) {
			grTouchDownListeners.clear();
		}
		this.gbNextPageTransition = true;
		this.processStarted(suParams.processID_ChangePage);
	}

	/**
	 * Mirror of startNextScrTransition; the scene slides right instead.
	 */
	protected void startPrevScrTransition() {
		DrawableObject lrPrevScreen = getDaytimeDrawable("prevScreen"); 
		lrPrevScreen.show();
		if (grTouchUpListeners != null) {
			grTouchUpListeners.clear();
		}
		if (grTouchDownListeners != null) {
			grTouchDownListeners.clear();
		}
		this.gbPrevPageTransition = true;
		this.processStarted(suParams.processID_ChangePage);
	}

	/**
	 * Buttons switch to their _pressed image on touch down, and their action runs on touch up.
	 * Outside child mode, touching trash records its ID and brings in a can: touches right of the
	 * canvas centre bring the left can, all others the right can. The drop zones follow the chosen
	 * can.
	 */
	@Override
	protected void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable) {
		if (irDrawable.gsID.equals("pageturn_on")) {
			irDrawable.hide();
			showDrawable("pageturn_on_pressed");
		} else if (irDrawable.gsID.equals("pageturn_on_anim")) {
			irDrawable.hide();
			showDrawable("pageturn_on_pressed");
			// The animated page-turn button ends the process that setGameMode started for it.
			this.processFinished(suParams.processID_NextPageAnim);
		} else if (irDrawable.gsID.equals("pageturn_back_on")) {
			irDrawable.hide();
			showDrawable("pageturn_back_on_pressed");
		} else if (irDrawable.gsID.equals("btn_options")) {
			irDrawable.hide();
			showDrawable("btn_options_pressed");
		} else if ((irDrawable instanceof DOTrashObject) && (!gbChildMode)) {
			this.gsActiveTrashID = irDrawable.gsID;
			// For example, on a canvas 1280 wide, X = 700 is past 640 and selects the left can.
			if (irEvent.X > gnCanvasWidth / 2.0f) {
				setActiveTrashCan(c_activeTrashCan_Left);
				grTrashCanLeft.moveIn();
				activeGarbageCanDetectArea = leftGarbageCanDetectAreaCanvas;
				activeFullGarbageCanDetectArea = leftFullGarbageCanDetectAreaCanvas;
				gnActiveGarbageCan = c_activeGarbageCanLeft;
			} else {
				setActiveTrashCan(c_activeTrashCan_Right);
				grTrashCanRight.moveIn();
				activeGarbageCanDetectArea = rightGarbageCanDetectAreaCanvas;
				activeFullGarbageCanDetectArea = rightFullGarbageCanDetectAreaCanvas;
				gnActiveGarbageCan = c_activeGarbageCanRight;
			}
		}
	}

	/**
	 * Shows the option overlay, switches the thread state and draws to the cache before pausing.
	 * resuming hides the overlay again.
	 */
	protected void showOptions() {
		showDrawable("option_background");
		gnThreadState = threadState_ShowOptions;
		gbDrawToCache = true;
		this.onPause();
	}

	/**
	 * Completes the presses begun on touch down. startsWith matches both pageturn_on and
	 * pageturn_on_anim, and in either case the static pageturn_on image is shown.
	 */
	@Override
	protected void objectTouchUpEvent(TouchGameEventUp irEvent, DrawableObject irDrawable) {
		if (irDrawable.gsID.equals("pageturn_back_on")) {
			hideDrawable("pageturn_back_on_pressed");
			irDrawable.show();
			startPrevScrTransition();
		} else if (irDrawable.gsID.equals("btn_options")) {
			hideDrawable("btn_options_pressed");
			irDrawable.show();
			showOptions();
		} else if (irDrawable.gsID.startsWith("pageturn_on")) {
			showDrawable("pageturn_on");
			hideDrawable("pageturn_on_pressed");
			startNextScrTransition();
		}
	}

	/**
	 * Switching directly from one can to the other sends the old can out. Setting None ends the
	 * trash process. Going from None to a can only stores the value.
	 */
	private void setActiveTrashCan(int inTrashCan) {
		if ((activeTrashCan != c_activeTrashCan_None) && (inTrashCan != c_activeTrashCan_None)
				&& (activeTrashCan != inTrashCan)) {
			switch (activeTrashCan) {
			case c_activeTrashCan_Left:
				grTrashCanLeft.moveOut();
				break;
			case c_activeTrashCan_Right:
				grTrashCanRight.moveOut();
				break;
			}
		} else if (inTrashCan == c_activeTrashCan_None) {
			this.processFinished(suParams.processID_TrashObject);
		}
		activeTrashCan = inTrashCan;
	}

	/**
	 * When the picked trash item falls, the can brought in for it moves out. Falls of any other
	 * item are ignored.
	 */
	protected void trashFeltEvent(TrashFeltEvent irEvent) {
		if (irEvent.drawable.gsID.equals(this.gsActiveTrashID)) {
			switch (activeTrashCan) {
			case c_activeTrashCan_Left:
				grTrashCanLeft.moveOut();
				break;
			case c_activeTrashCan_Right:
				grTrashCanRight.moveOut();
				break;
			}
		}
	}

	/**
	 * "score_trash" is tested before the general score_ prefix because it also matches that
	 * prefix. In child mode its process was started under its layer position, so it is finished
	 * under that same number.
	 */
	@Override
	protected void objectEndAnimEvent(EndAnimationEvent irEvent) {
		super.objectEndAnimEvent(irEvent);

		if (irEvent.grDrawable.gsID.equals("score_trash")) {
			irEvent.grDrawable.hide();
			this.processFinished(irEvent.grDrawable.gnPosition);
		} else if (irEvent.grDrawable.gsID.startsWith("score_")) {
			irEvent.grDrawable.hide();
			this.processFinished(suParams.processID_Score);
		} else if (irEvent.grDrawable.gsID.endsWith("_puff")) {
			irEvent.grDrawable.hide(true);
		} else if (irEvent.grDrawable.gsID.equals("hurray")) {
			irEvent.grDrawable.hide();
			this.processFinished(suParams.processID_Hurray);
		}
	}

	/**
	 * Adds the last stretch of cleaning time. Because the mode is already cleaned by this point,
	 * onPause stops adding time.
	 */
	protected void screenCleaned() {
		gnCleaningDuration = gnCleaningDuration + (System.currentTimeMillis() - gnCleaningStartedAt);
		this.processStarted(suParams.processID_Hurray);
		showDrawable("hurray");
	}

	/**
	 * Only the cleaned mode changes the HUD, replacing the disabled page-turn button with the
	 * static or animated one. Setting the trash mode just stores the value.
	 */
	public void setGameMode(int inValue, boolean ibAnimated) {
		if (inValue == c_ScreenModeCleaned) {
			this.hideDrawable("pageturn_off");
			if (ibAnimated) {
				this.showDrawable("pageturn_on_anim");
				this.processStarted(suParams.processID_NextPageAnim);
			} else {
				this.showDrawable("pageturn_on");
			}
		}
		gnGameMode = inValue;
	}

	/**
	 * There are two reward paths. Child mode reuses the puff and score objects that
	 * addTrashPuffAndScore placed at fixed layer offsets from the trash. Otherwise a score label
	 * matching the trash's value and its can's side is shown. Both paths then update the counters
	 * and the score text.
	 */
	@Override
	protected void trashCleanedEvent(TrashCleanedEvent irEvent, DrawableObject irDrawable) {
		if (irDrawable instanceof DOTrashObject) {
			DOTrashObject lrTrash = (DOTrashObject) irDrawable;
			if (gbChildMode) {
				int lnPuffPosition = lrTrash.gnPosition + DOTrashObject.LAYERPOS_TRASH_PUFF_DIFF;
				int lnScorePosition = lrTrash.gnPosition + DOTrashObject.LAYERPOS_TRASH_SCORE_DIFF;

				DrawableObject lrPuff = grDrawables.get(lnPuffPosition);
				if (lrPuff != null) {
					lrPuff.reset();
					lrPuff.show();
				}

				DrawableObject lrScore = grDrawables.get(lnScorePosition);
				if (lrScore != null) {
					lrScore.reset();
					lrScore.show();
					processStarted(lrScore.gnPosition);
				}
			} else {
				String lsIDEnd;
				// Any can value other than right, including 0, selects the left labels.
				if (lrTrash.gnGarbageCan == c_activeGarbageCanRight) lsIDEnd = "right"; else lsIDEnd = "left";
				// Scores other than these five show no label, but the score process is still
				// started.
				switch (lrTrash.gnScore) {
				// show scored text
				case 100:
					this.showDrawable("score_100_" + lsIDEnd);
					break;
				case 200:
					this.showDrawable("score_200_" + lsIDEnd);
					break;
				case 300:
					this.showDrawable("score_300_" + lsIDEnd);
					break;
				case 500:
					this.showDrawable("score_500_" + lsIDEnd);
					break;
				case 1000:
					this.showDrawable("score_1000_" + lsIDEnd);
					break;
				}
				this.processStarted(suParams.processID_Score);
			}

			gnTrashCountOnScreen--;
			gnTotalScore+=lrTrash.gnScore;
			gnLevelScore+=lrTrash.gnScore;
			
			grTxtScore.setValue(String.valueOf(gnTotalScore));

			// For example, with 10 items on screen, the tenth cleaned item brings the count from 1
			// to 0, which triggers the cleaned mode and the hurray animation.
			if (gnTrashCountOnScreen == 0) {
				this.setGameMode(c_ScreenModeCleaned, true);
				screenCleaned();
			}
		}
	}

	@Override
	public void updateGameState() {
		if (gbSaveStartTime) {
			gnCleaningStartedAt = System.currentTimeMillis();
			gbSaveStartTime = false;
		}

		// Playback is retried each frame until the container returns a nonzero stream ID. The
		// volume setting is a percentage, so 60 gives 0.6 on both channels.
		if (gbPlayAmbient && (gnAmbientSoundID > -1)) {
			float lnVolume = grSett.getInt("volumeAmbient", suParams.defaultVolume_Ambient) / 100.0f;
			gnCurrentAmbientSoundID = grSoundPoolContainer.play(gnAmbientSoundID, 
				lnVolume, lnVolume, 10, -1, 1.0f);
			if (gnCurrentAmbientSoundID != 0) gbPlayAmbient = false;
		}
		
		if (gbNextPageTransition) {
			// Each frame moves the scene by three quarters of the transition width per 1,000,000
			// units of frame duration. With a width of 800 and a last frame of 20000, the move is
			// round(20000 * 600 / 1000000) = 12 pixels.
			int lnMoveBy = Math
					.round(((gnLastFrameDuration * (gnPageTransitionWidth * 0.75f)) / 1000000));
			gnGlobalOffsetLeft = gnGlobalOffsetLeft - lnMoveBy;
			// Once past the full width, the offset is clamped. If the thread is paused, the flag
			// stays set and this end step repeats on later frames until it can finish.
			if (gnGlobalOffsetLeft < (-gnPageTransitionWidth)) {
				gnGlobalOffsetLeft = -gnPageTransitionWidth;
				showDrawable("loading_next");
				processFinished(suParams.processID_ChangePage);
				if (!gbPaused) {
					gbClosing = true;
					// State is saved before memory is released, so the scores and trash list reach
					// the Bundle before the next screen is requested.
					saveState(grStateData);
					releaseMemory(false);
					gbNextPageTransition = false;
					sendMsg(thrMsg_NextPage);
				}
			}
		} else if (gbPrevPageTransition) {
			int lnMoveBy = Math
					.round(((gnLastFrameDuration * (gnPageTransitionWidth * 0.75f)) / 1000000));
			gnGlobalOffsetLeft = gnGlobalOffsetLeft + lnMoveBy;
			if (gnGlobalOffsetLeft > (gnPageTransitionWidth)) {
				gnGlobalOffsetLeft = (gnPageTransitionWidth);
				showDrawable("loading_prev");
				processFinished(suParams.processID_ChangePage);
				if (!gbPaused) {
					gbClosing = true;
					saveState(grStateData);
					releaseMemory(false);
					gbPrevPageTransition = false;
					sendMsg(thrMsg_PrevPage);
				}
			}
		}
		// Once neither can is enabled, meaning both have moved out, the active can is reset, which
		// ends the trash process.
		if ((activeTrashCan != c_activeTrashCan_None) && (!grTrashCanLeft.gbEnabled)
				&& (!grTrashCanRight.gbEnabled)) {
			setActiveTrashCan(c_activeTrashCan_None);
		}
		super.updateGameState();
	}

	protected void buyDialogClosedEvent(BuyDialogClosedEvent irEvent) {

	}

	/**
	 * Ignored until metrics exist; recalculateMetrix then applies the game view's current day time
	 * itself.
	 */
	protected void dayTimeEvent(DayTimeEvent irEvent) {
		if (gbMetrixRecalculated){
			this.showDateTime(irEvent.value);
		}
	}

	@Override
	public void processGameEvent(GameEvent irEvent) {
		if (irEvent instanceof TrashFeltEvent) {
			trashFeltEvent((TrashFeltEvent) irEvent);
		} else if (irEvent instanceof BuyDialogClosedEvent) {
			buyDialogClosedEvent((BuyDialogClosedEvent) irEvent);
		} else if (irEvent instanceof DayTimeEvent) {
			dayTimeEvent((DayTimeEvent) irEvent);
		}
	}

	/**
	 * Returns the drawable's own rect object, or null if no drawable has that ID.
	 */
	private Rect getDstRectCanvas(String isID) {
		DrawableObject lrItem = grDrawableMap.get(isID);
		return (lrItem != null) ? lrItem.grDstRectCanvas : null;
	}

	/**
	 * Order matters here. The trash areas and the ground line must be converted before
	 * fillTrashAreas places trash, and the _Orig rects must be captured before AdjustHUDtoAdView
	 * replaces the drawables' rects.
	 */
	@Override
	protected void recalculateMetrix() {
		super.recalculateMetrix();
		// Child mode is re-read on every recalculation, before the trash is placed and before any
		// puffs are added.
		gbChildMode = grSett.getBoolean("childMode", true);
		// check for specific metrix here
		gnPageTransitionWidth = sceneToCanvasNoOffset(gnPageTransitionWidthScene);

		grTrashAreasManager.recalculateMetrix();
		gnTrashGroundCanvas = sceneToCanvasTop(gnTrashGroundScene);
		gnTrashCanLevelCanvas = sceneToCanvasTop(gnTrashCanLevelScene);

		leftGarbageCanDetectAreaCanvas = sceneToCanvasRectHUD(leftGarbageCanDetectAreaScene);
		rightGarbageCanDetectAreaCanvas = sceneToCanvasRectHUD(rightGarbageCanDetectAreaScene);

		leftFullGarbageCanDetectAreaCanvas = sceneToCanvasRectHUD(leftFullGarbageCanDetectAreaScene);
		rightFullGarbageCanDetectAreaCanvas = sceneToCanvasRectHUD(rightFullGarbageCanDetectAreaScene);

		// The casts need both cans to be defined in the screen XML as trashCan items.
		grTrashCanLeft = (DOTrashCan) grDrawableMap.get("garbagecan_front_left");
		grTrashCanRight = (DOTrashCan) grDrawableMap.get("garbagecan_front_right");

		fillTrashAreas();

		gnThreadDayTimeValue = grGameView.gnDayTimeValue;
		showDateTime(gnThreadDayTimeValue);

		gnMinimalScoreLeft = sceneToCanvasLeft(gnMinimalScoreLeftScene);
		grPageTurnBack_Orig = getDstRectCanvas("pageturn_back_on");
		grPageTurnBackPres_Orig = getDstRectCanvas("pageturn_back_on_pressed");
		grLabelScore_Orig = getDstRectCanvas("labelScore");
		grtxtScore_Orig = getDstRectCanvas("txtScore");

		grLabelScore_Vert = sceneToCanvasRectHUD(grLabelScore_Vert_Scene);
		grtxtScore_Vert = sceneToCanvasRectHUD(grtxtScore_Vert_Scene);
		grPageTurnBack_Vert = sceneToCanvasRectHUD(grPageTurnBack_Vert_Scene);
		grPageTurnBackPres_Vert = sceneToCanvasRectHUD(grPageTurnBackPres_Vert_Scene);

		AdjustHUDtoAdView();
	}

	/**
	 * Loads the config only once; later calls do nothing while gbDataLoaded stays true.
	 */
	@Override
	protected void loadData() {
		if (!gbDataLoaded) {
			loadGameData(gnXMLConfigID);
			afterLoadData();
			gbDataLoaded = true;
		}
	}

	/**
	 * Hook for subclasses. It runs after the XML is parsed and before gbDataLoaded is set.
	 */
	protected void afterLoadData(){
		
	}
	
	/**
	 * Even when the base class allows destruction, backgrounds are kept, and so is the prev or
	 * next screen image of a running transition.
	 */
	@Override
	protected boolean canDestroyDrawable(DrawableObject irDrawable) {
		boolean lbResult = super.canDestroyDrawable(irDrawable);

		if (lbResult && (irDrawable.gsID != null)) {
			if (irDrawable.gsID.startsWith("background")
					|| (gbPrevPageTransition && irDrawable.gsID.startsWith("prevScreen"))
					|| (gbNextPageTransition && irDrawable.gsID.startsWith("nextScreen"))) {
				lbResult = false;
			} else {
				lbResult = true;
			}
		}

		return lbResult;
	}

	/**
	 * Reads the trash pool file. The root tag gives the list capacity and must come before the
	 * items, since it creates the list. trashItem entries fill the pool. Only a simpleAnimation
	 * with ID trash_puff and a movingObject with ID score_trash become templates; other items are
	 * skipped.
	 */
	private void loadTrashObjects() {
		XmlResourceParser lrXLData = grResources.getXml(R.xml.trash_items);
		try {
			lrXLData.next();
			int lnEventType = lrXLData.getEventType();
			while (lnEventType != XmlResourceParser.END_DOCUMENT) {
				String lsElementName = lrXLData.getName();
				switch (lnEventType) {
				case XmlResourceParser.START_DOCUMENT:
					break;
				case XmlResourceParser.END_DOCUMENT:
					break;
				case XmlResourceParser.START_TAG:
					if (lsElementName.equals("trash_items")) {
						int lnTrashItemCount = lrXLData.getAttributeIntValue(null, "count", 0);
						grTrashObjects = new ArrayList<DOTrashObject>(lnTrashItemCount);
					} else if (lsElementName.equals("item")) {
						String lsItemType = lrXLData.getAttributeValue(null, "type");
						if (lsItemType.equals("simpleAnimation")) {
							if (TextUtils.equals(lrXLData.getAttributeValue(null, "id"),
									"trash_puff")) {
								grTrashPuffSource = new DOSimpleAnimation(this, lrXLData,
										gnFrameDurationCfg);
							}
						} else if (lsItemType.equals("movingObject")) {
							if (TextUtils.equals(lrXLData.getAttributeValue(null, "id"),
									"score_trash"))
								grTrashScoreSource = new DOMovingObject(this, lrXLData);
						} else if (lsItemType.equals("trashItem")) {
							DOTrashObject lrTrashItem = new DOTrashObject(this, lrXLData);
							grTrashObjects.add(lrTrashItem);
						}
					}
					break;
				case XmlResourceParser.TEXT:
					break;
				}
				lnEventType = lrXLData.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			lrXLData.close();
		}
	}

	/**
	 * Places one pool item at a random spot inside a trash area and scales it by how far down it
	 * sits.
	 */
	private void addTrashItemToScr(DOTrashObject irTrashItem, Rect irTrashAreaCanvas) {
		irTrashItem.recalculateMetrix();
		irTrashItem.gnGroundTop = gnTrashGroundCanvas;
		// random top position inside the trash area
		int lnTrashTop = su2D.randomInt(irTrashAreaCanvas.top, irTrashAreaCanvas.bottom
				- irTrashItem.grDstRectCanvas.height());
		// scale the trash by its top position relative to the ground line
		irTrashItem.grDstRectCanvas.right = irTrashItem.grDstRectCanvas.left
				+ Math.round(irTrashItem.grDstRectCanvas.width() * lnTrashTop / gnTrashGroundCanvas);
		// The height scales the same way, with integer division. For example, an item 100 by 60
		// with top 300 and ground 600 becomes 50 by 30, while a top below the ground line enlarges
		// the item.
		irTrashItem.grDstRectCanvas.bottom = irTrashItem.grDstRectCanvas.top
				+ Math.round(irTrashItem.grDstRectCanvas.height() * lnTrashTop / gnTrashGroundCanvas);

		int lnTrashLeft = 0;
		// An item wider than its area gets its left edge at the area's midpoint, then clamped so
		// it stays between 0 and the canvas width.
		if (irTrashItem.grDstRectCanvas.width() > irTrashAreaCanvas.width()) {
			lnTrashLeft = (irTrashAreaCanvas.left + irTrashAreaCanvas.right) / 2;
			if (lnTrashLeft < 0)
				lnTrashLeft = 0;
			if (irTrashItem.grDstRectCanvas.width() + lnTrashLeft > gnCanvasWidth)
				lnTrashLeft = gnCanvasWidth - irTrashItem.grDstRectCanvas.width();
		} else {
			lnTrashLeft = su2D.randomInt(irTrashAreaCanvas.left, irTrashAreaCanvas.right
					- irTrashItem.grDstRectCanvas.width());
		}
		irTrashItem.grDstRectCanvas.offsetTo(lnTrashLeft, lnTrashTop);
		irTrashItem.recalculateTouchArea(irTrashItem.grDstRectCanvas);

		trashAddedToScreen();

		// Items whose bottom lies above the can level line get a layer key lowered by this
		// constant.
		if (irTrashItem.grDstRectCanvas.bottom < gnTrashCanLevelCanvas) {
			irTrashItem.gnPosition -= DOTrashObject.LAYERPOS_TRASH_BEFORE_CAN_DIFF;
		}

		addDrawableObject(irTrashItem.gnPosition, irTrashItem);
		
		// In child mode each item also gets its own puff and score objects at layer positions
		// derived from its own.
		if (gbChildMode){
			addTrashPuffAndScore(irTrashItem);
		}
	}

	/**
	 * Puff frames are scaled to twice the item's height, with each frame's width taken from its
	 * scene aspect ratio. For example, a 64 by 32 frame on an item 40 pixels high becomes 160 by
	 * 80, centred on the item.
	 */
	private void addTrashPuffAndScore(DOTrashObject irTrashItem) {
		int lnX = irTrashItem.grDstRectCanvas.centerX();
		int lnY = irTrashItem.grDstRectCanvas.centerY();
		int lnHeight = irTrashItem.grDstRectCanvas.height()*2;
		
		if (grTrashPuffSource != null) {
			DOSimpleAnimation lrPuffAnim = new DOSimpleAnimation(grTrashPuffSource);
			for (DOSimpleDrawable lrItem : lrPuffAnim.grBitmapList) {
				Rect lrRect = new Rect();
				int lnWidth = (lrItem.grDstRectScene.width()*lnHeight)/lrItem.grDstRectScene.height();
				lrRect.left = lnX - (lnWidth/2);
				lrRect.right = lrRect.left + lnWidth;
				lrRect.top = lnY - (lnHeight/2);
				lrRect.bottom = lrRect.top + lnHeight;
				lrItem.grDstRectCanvas = lrRect;
			}
			lrPuffAnim.gnPosition = irTrashItem.gnPosition + DOTrashObject.LAYERPOS_TRASH_PUFF_DIFF;
			addDrawableObject(lrPuffAnim.gnPosition, lrPuffAnim);
		}

		if (grTrashScoreSource != null) {
			DOMovingObject lrScore = new DOMovingObject(grTrashScoreSource);
			lrScore.recalculateMetrix();
			int lnLeft = lnX - (lrScore.grDstRectCanvas.width()/2);
			// The score object's origin rect is placed so it is centred on the item and its bottom
			// meets the item's top edge.
			int lnTop = irTrashItem.grDstRectCanvas.top - (lrScore.grDstRectCanvas.height());
			lrScore.grOrigPosCanvas.offsetTo(lnLeft, lnTop);
			lrScore.gnPosition = irTrashItem.gnPosition + DOTrashObject.LAYERPOS_TRASH_SCORE_DIFF;
			addDrawableObject(lrScore.gnPosition, lrScore);
		}
	}

	/**
	 * Linear search of the pool. An empty or null ID returns null, as does an ID not found in the
	 * pool.
	 */
	private DOTrashObject findTrashByID(String isID) {
		if (!TextUtils.isEmpty(isID)) {
			for (DOTrashObject lrItem : grTrashObjects) {
				if (lrItem.gsID.equals(isID))
					return lrItem;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the placed trash from the Bundle when this thread ID has a saved list. Otherwise it
	 * places as many random items as the difficulty level says.
	 */
	private void fillTrashAreas() {
		boolean lbFilled = false;
		// 1. get from grStateData thread bundle, rebuild added trash items from bundle
		if (grStateData != null) {
			String lsKey = "threadID_" + String.valueOf(getThreadID());
			grThreadStateData = grStateData.getBundle(lsKey);
			if (grThreadStateData != null) {
				ArrayList<Bundle> lrTrashList = grThreadStateData.getParcelableArrayList("trashList");
				if (lrTrashList != null) {
					// A saved list counts as filled even when it is empty. An empty list means the
					// screen was cleaned earlier, so the page-turn button appears without
					// animation.
					lbFilled = true;
					if (lrTrashList.size() > 0) {
						for (Bundle lrTrashRec : lrTrashList) {
							DOTrashObject lrTrashItem = findTrashByID(lrTrashRec.getString("ID"));
							if (lrTrashItem != null) {
								lrTrashItem.recalculateMetrix();
								lrTrashItem.gnGroundTop = gnTrashGroundCanvas;
								lrTrashItem.grDstRectCanvas.left = lrTrashRec.getInt("left");
								lrTrashItem.grDstRectCanvas.top = lrTrashRec.getInt("top");
								lrTrashItem.grDstRectCanvas.right = lrTrashRec.getInt("right");
								lrTrashItem.grDstRectCanvas.bottom = lrTrashRec.getInt("bottom");
								lrTrashItem.recalculateTouchArea(lrTrashItem.grDstRectCanvas);
								// The saved layer key and canvas rect are used as stored, without
								// the depth scaling applied on first placement.
								lrTrashItem.gnPosition = lrTrashRec.getInt("position");
								addDrawableObject(lrTrashItem.gnPosition, lrTrashItem);
								trashAddedToScreen();
								if (gbChildMode){
									addTrashPuffAndScore(lrTrashItem);
								}
							}
						}
					} else {
						this.setGameMode(c_ScreenModeCleaned, false);
					}
				}
			}
		}
		// 2. if screen didn't have added trash, place random trash items into random
		// trash areas, as many as the difficulty level says
		if (!lbFilled && (grTrashAreasManager.size() > 0)) {
			// For example, Hard places 20 items, each in a random area. Each drawn pool item is
			// removed, so none is placed twice.
			int lnTrashCount = grSett.getInt("difficultyLevel", c_difficultyLevel_Easy);
			for (int i = 0; i < lnTrashCount; i++) {
				TrashArea lrTrashArea = grTrashAreasManager.getRandomArea();
				if (lrTrashArea != null) {
					int lnIndex = su2D.randomInt(0, grTrashObjects.size()-1);
					DOTrashObject lrTrashObject = grTrashObjects.get(lnIndex);
					grTrashObjects.remove(lnIndex);
					addTrashItemToScr(lrTrashObject, lrTrashArea.grTrashAreaCanvas);
				}
			}
		}
		
		afterFillTrashAreas();
	}

	/**
	 * Hook for subclasses, called after trash is restored or placed.
	 */
	protected void afterFillTrashAreas(){
	
	}
	
	/**
	 * Swaps the day and night sky. If a prev or next transition image is showing, it is swapped to
	 * the other variant too. The value is stored for getDaytimeDrawable.
	 */
	public void showDateTime(int inValue) {
		gnThreadDayTimeValue = inValue;
		if (inValue == suParams.daytime_night) {
			hideDrawable("background_sky_day");
			showDrawable("background_sky_night");
			DrawableObject lrItem = grDrawableMap.get("prevScreen_day");
			if (lrItem!=null)if (lrItem.gbVisible){
				lrItem.hide();
				showDrawable("prevScreen_night");
			} 
			lrItem = grDrawableMap.get("nextScreen_day");
			if (lrItem!=null)if (lrItem.gbVisible){
				lrItem.hide();
				showDrawable("nextScreen_night");
			}
		} else {
			showDrawable("background_sky_day");
			hideDrawable("background_sky_night");
			DrawableObject lrItem = grDrawableMap.get("prevScreen_night");
			if (lrItem!=null)if (lrItem.gbVisible){
				lrItem.hide();
				showDrawable("prevScreen_day");
			} 
			lrItem = grDrawableMap.get("nextScreen_night");
			if (lrItem!=null)if (lrItem.gbVisible){
				lrItem.hide();
				showDrawable("nextScreen_day");
			}
		}
	}
	
	/**
	 * Reads the total score, this screen's score and its cleaning time from irStateData, using the
	 * same keys saveState writes, so irStateData must not be null. getThreadID here already
	 * returns the subclass's ID.
	 */
	public GameDrawThread(SurfaceHolder surfaceHolder, GameView irGameView, Handler irHandler,
			int inStatus, int inConfig, Bundle irStateData) {
		super("com.solletia.ecotales.forest", surfaceHolder, irGameView, irHandler, inStatus);
		gnXMLConfigID = inConfig;
		grSett = new suSettings(grContext, "main");
		gnSoundVolume = grSett.getInt("volumeSounds", suParams.defaultVolume_Sounds) / 100.0f;
		
		this.grStateData = irStateData; 
		gnTotalScore = grStateData.getInt("score", 0);
		gnLevelScore = grStateData.getInt("score_" + String.valueOf(getThreadID()), 0);
		gnCleaningDuration = grStateData.getLong("cleantime_" + String.valueOf(getThreadID()), 0);
		Log.d(GameDrawThread.TAG, "constructor");
	}

	@Override
	protected void resuming() {
		super.resuming();
		hideDrawable("option_background");
		if (this.grSoundPoolContainer != null){
			grSoundPoolContainer.resumeAll();
			if (gnCurrentAmbientSoundID>0){
				float lnAmbientVolume = grSett.getInt("volumeAmbient", suParams.defaultVolume_Ambient) / 100.0f;
				grSoundPoolContainer.setVolume(gnCurrentAmbientSoundID, 
						lnAmbientVolume, lnAmbientVolume);			
			}
			gnSoundVolume = grSett.getInt("volumeSounds", suParams.defaultVolume_Sounds) / 100.0f;
		}
			
	}

	@Override
	public void onPause() {	
		super.onPause();
		if (grSoundPoolContainer != null) grSoundPoolContainer.pauseAll();
		if (this.gnGameMode != c_ScreenModeCleaned){
			gnCleaningDuration = gnCleaningDuration + (System.currentTimeMillis() - gnCleaningStartedAt);	
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		gbSaveStartTime = true;
	}
	
	@Override
	public void saveState(Bundle orBundle) {
		super.saveState(orBundle);
		String lsKey = "threadID_" + String.valueOf(getThreadID());
		orBundle.putInt("score", gnTotalScore);
		orBundle.putInt("score_" + String.valueOf(getThreadID()), gnLevelScore);
		orBundle.putLong("cleantime_" + String.valueOf(getThreadID()), this.gnCleaningDuration);
		Bundle lrThreadData = orBundle.getBundle(lsKey);
		if (lrThreadData == null){
			lrThreadData = new Bundle();
		}
		saveThreadState(lrThreadData);		
		orBundle.putBundle(lsKey, lrThreadData);
	}

	/**
	 * Records every visible trash object in ascending layer-key order, with its canvas rect and
	 * key, for fillTrashAreas to rebuild. An empty list is still written, and fillTrashAreas reads
	 * it as a cleaned screen.
	 */
	protected void saveThreadState(Bundle orData) {
		ArrayList<Bundle> lrTrashList = new ArrayList<Bundle>();
		Integer lnKey = null;
		if (grDrawables.size() > 0)
			lnKey = grDrawables.firstKey();
		for (; lnKey != null; lnKey = grDrawables.higherKey(lnKey)) {
			DrawableObject lrDrawable = grDrawables.get(lnKey);
			if ((lrDrawable instanceof DOTrashObject) && lrDrawable.gbVisible) {
				Bundle lrTrashRec = new Bundle();
				lrTrashRec.putString("ID", lrDrawable.gsID);
				lrTrashRec.putInt("left", lrDrawable.grDstRectCanvas.left);
				lrTrashRec.putInt("top", lrDrawable.grDstRectCanvas.top);
				lrTrashRec.putInt("right", lrDrawable.grDstRectCanvas.right);
				lrTrashRec.putInt("bottom", lrDrawable.grDstRectCanvas.bottom);
				lrTrashRec.putInt("position", lnKey);
				lrTrashList.add(lrTrashRec);
			}
		}
		orData.putParcelableArrayList("trashList", lrTrashList);
	}

	/**
	 * Starts again from the scene rect before offsetting, so repeated calls do not add up. For
	 * moving objects, the origin rect is also set to the new rect.
	 */
	private void offsetDrawable(String isID, int x, int y) {
		DrawableObject lrDrawable = grDrawableMap.get(isID);
		if (lrDrawable != null) {
			lrDrawable.grDstRectCanvas = sceneToCanvasRectHUD(lrDrawable.grDstRectScene);
			lrDrawable.grDstRectCanvas.offset(x, y);
			lrDrawable.recalculateTouchArea(lrDrawable.grDstRectCanvas);
			if (lrDrawable instanceof DOMovingObject) {
				DOMovingObject lrMO = (DOMovingObject) lrDrawable;
				lrMO.grOrigPosCanvas.left = lrMO.grDstRectCanvas.left;
				lrMO.grOrigPosCanvas.top = lrMO.grDstRectCanvas.top;
				lrMO.grOrigPosCanvas.right = lrMO.grDstRectCanvas.right;
				lrMO.grOrigPosCanvas.bottom = lrMO.grDstRectCanvas.bottom;
			}
		}
	}

	/**
	 * Assigns the given rect object itself; the drawable and the caller then share that rect.
	 */
	private void offsetDrawable(String isID, Rect irNewDstRectCanvas) {
		DrawableObject lrDrawable = grDrawableMap.get(isID);
		if (lrDrawable != null) {
			lrDrawable.grDstRectCanvas = irNewDstRectCanvas;
			lrDrawable.recalculateTouchArea(lrDrawable.grDstRectCanvas);
		}
	}

	/**
	 * Moves the buttons down by the ad view height and picks the score layout. For example, with a
	 * canvas 1280 wide, a score left of 900 and an ad width of 468, 1368 exceeds 1280, so the
	 * _Vert rects are used.
	 */
	public void AdjustHUDtoAdView() {
		if (gbMetrixRecalculated) {
			Point lrAdViewSize = ((MainActivity) grContext).getAdViewSize();
			offsetDrawable("pageturn_on", 0, lrAdViewSize.y);
			offsetDrawable("pageturn_on_anim", 0, lrAdViewSize.y);
			offsetDrawable("pageturn_off", 0, lrAdViewSize.y);
			offsetDrawable("pageturn_on_pressed", 0, lrAdViewSize.y);

			offsetDrawable("btn_options", 0, lrAdViewSize.y);
			offsetDrawable("btn_options_pressed", 0, lrAdViewSize.y);

			offsetDrawable("btn_close", 0, lrAdViewSize.y);
			offsetDrawable("btn_close_pressed", 0, lrAdViewSize.y);

			offsetDrawable("btn_stats_disabled", 0, lrAdViewSize.y);
			offsetDrawable("btn_stats", 0, lrAdViewSize.y);
			offsetDrawable("btn_stats_anim", 0, lrAdViewSize.y);
			offsetDrawable("btn_stats_pressed", 0, lrAdViewSize.y);

			if ((gnMinimalScoreLeft + lrAdViewSize.x) > gnCanvasWidth) {
				offsetDrawable("pageturn_back_on", grPageTurnBack_Vert);
				offsetDrawable("pageturn_back_on_pressed", grPageTurnBackPres_Vert);
				offsetDrawable("labelScore", grLabelScore_Vert);
				offsetDrawable("txtScore", grtxtScore_Vert);
			} else {
				offsetDrawable("pageturn_back_on", grPageTurnBack_Orig);
				offsetDrawable("pageturn_back_on_pressed", grPageTurnBackPres_Orig);
				offsetDrawable("labelScore", grLabelScore_Orig);
				offsetDrawable("txtScore", grtxtScore_Orig);
			}
		}
	}

	@Override
	public void copyDataFrom(DrawThread irOtherThread) {
		super.copyDataFrom(irOtherThread);
		// special for hud and ads height
		AdjustHUDtoAdView();
	}

	/**
	 * Only queues the event here; processGameEvent dispatches BuyDialogClosedEvent and
	 * DayTimeEvent.
	 */
	public void onBuyDialogClosed(boolean ibFullVersion) {
		grEventQueue.add(new BuyDialogClosedEvent(ibFullVersion));
	}

	public void onDayTimeEvent(int inDayTime) {
		grEventQueue.add(new DayTimeEvent(inDayTime));
	}

	@Override
	protected void processBackPressedEvent(BackPressedEvent irEvent) {
		if (!gbClosing){
			showOptions();
		}
	}
}
