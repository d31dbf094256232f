/*
 * Runs the game screen. The surface size is fitted to a fixed scene ratio, touches and flings are
 * passed to the drawing thread in front, and a day or night mode drives the splash art and looping
 * music. The scenes run as separate drawing threads in a chain from menu through tutorial, beaver
 * dam, meadow, forest or its preview, cave and waterfall. One thread draws and takes input while a
 * second loads the next scene and then takes its place. Those threads report back through a
 * main-looper Handler, and that is where every screen swap happens. Options and stats screens lie
 * over a suspended scene, and all scenes share one Bundle of game state.
 */
package com.solletia.ecotales.forest.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solletia.ecotales.forest.R;
import com.solletia.ecotales.forest.engine.DrawThread;
import com.solletia.ecotales.forest.support.Log;
import com.solletia.ecotales.forest.support.suParams;
import com.solletia.ecotales.forest.support.suSettings;
import com.solletia.ecotales.forest.support.suSunriseCalculator;

import java.util.Calendar;

/**
 * Holds three thread slots. grActiveThread draws and gets touches. grLoadingThread is either the
 * next scene being built or the scene suspended under an options or stats screen. grOptionsThread
 * keeps the options screen so it can be shown again later.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, GestureDetector.OnGestureListener {
    public static final String TAG = "GameView";
    /**
     * The scene ratio is 2730:1536. surfaceChanged uses it to work out how wide the scene is at
     * the surface's height, and to pad any extra width.
     */
    private static final int SCENE_WIDTH = 2730;
    private static final int SCENE_HEIGHT = 1536;
    /**
     * Set on ACTION_UP and cleared again in the same onTouchEvent call. If onFling runs first, it
     * clears the flag so the release is not reported twice.
     */
    private boolean gbTouchEventActionUp = false;

    public SurfaceHolder grHolder;
    public GameDrawThread grActiveThread;
    public GameDrawThread grLoadingThread;
    public ScrOptions grOptionsThread;
    public Context grContext;
    private GestureDetector grGestureDetector;
    public boolean gbFullVersion = true;
    private Handler grHandler;
    public suSettings grSett;
    private Bundle grCurrentState;
    public String gsFullVer_Price;
    private MediaPlayer grBackgroundMusic;
    /**
     * gnDayTimeValue is the day or night mode now in effect. It is saved under "dayTimeValue"
     * whenever it changes.
     */
    public int gnDayTimeValue = 0; // 0 = day, 1 = night
    /**
     * Day or night value of the music now loaded. Starting at -1 makes sure the first
     * InitiateBackgroundMusic call creates a player.
     */
    private int gnDayTimeMusic = -1;
    private Handler grDayTimerHandler;
    private Runnable grDayTimerRunnable;
    /**
     * Set after the first timer run, so location and twilight are worked out only once for each
     * GameView instance.
     */
    private boolean gbPositionChecked = false;

    /**
     * gnSunRise and gnSunset hold minutes after midnight, with defaults of 480 (08:00) and 1200
     * (20:00). gnDayTimeSett holds the day-time setting, which may be auto or a fixed choice.
     */
    private int gnSunRise;
    private int gnSunset;
    private int gnDayTimeSett;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "constructor");
        grContext = context;
        grHolder = getHolder();
        grHolder.addCallback(this);
        grHolder.setFormat(PixelFormat.RGBA_8888);
        // Long press is turned off, so the detector only adds fling detection on top of the raw
        // events handled in onTouchEvent.
        grGestureDetector = new GestureDetector(context, this);
        grGestureDetector.setIsLongpressEnabled(false);
        // The handler runs on the main looper. Messages posted by the drawing threads are
        // therefore handled on the UI thread, and all swaps of the thread fields happen there.
        grHandler = createHandler();
        grSett = new suSettings(context, "main");
        grCurrentState = new Bundle();
        setFocusable(true); // make sure we get key events
        gsFullVer_Price = grSett.getString("fullver_price", "USD 1.99");
        gnSunRise = grSett.getInt("sunrise", 8*60);
        gnSunset = grSett.getInt("sunset", 20*60);
        // Settings are read before initDayTimeHandler runs, so its first check, three seconds
        // later, sees the stored sunrise, sunset and mode.
        gnDayTimeSett = grSett.getInt("dayTimeSett", suParams.daytime_auto);
        gnDayTimeValue = grSett.getInt("dayTimeValue", suParams.daytime_day);
        initDayTimeHandler();
    }

    /**
     * Updates the shown price and saves it under the same key the constructor reads at startup.
     */
    public void SavePrice(String isPrice)
    {
        gsFullVer_Price = isPrice;
        grSett.putString("fullver_price", isPrice);
    }

    /**
     * In auto mode the mode comes from the clock. For example, 14:30 is 870 minutes, which lies
     * strictly between 480 and 1200, so it is day. At exactly 480 the strict comparison gives
     * night. For any other setting, the setting value itself is passed on as the mode.
     */
    private void evaluateDateTime(int inDayTimeSett) {
        int lnDayTimeValue = inDayTimeSett;

        if (inDayTimeSett == suParams.daytime_auto)
        {
            //evaluate currentTime against sunrise and sunset
            Calendar lrCal = Calendar.getInstance();
            int lnCurrentTime = (lrCal.get(Calendar.HOUR_OF_DAY) * 60) + (lrCal.get(Calendar.MINUTE));

            if (lnCurrentTime > gnSunRise && lnCurrentTime < gnSunset)
                lnDayTimeValue = suParams.daytime_day; // day
            else
                lnDayTimeValue = suParams.daytime_night; // night

            Log.d(TAG, "daytime: " + String.valueOf(lnDayTimeValue) + " current " + String.valueOf(lnCurrentTime) + " sunrise: " + String.valueOf(gnSunRise) + " sunset: " + String.valueOf(gnSunset));
        }
        // setDayTimeValue acts only on a real change, so calling this every five minutes does
        // nothing while the mode stays the same.
        setDayTimeValue(lnDayTimeValue);
    }

    /**
     * A changed setting is evaluated at once. Auto mode also schedules the timer, so the mode
     * keeps following the sun after the options screen closes.
     */
    private void setDayTimeSett(int inValue) {
        if (inValue != gnDayTimeSett )
        {
            gnDayTimeSett = inValue;
            evaluateDateTime(inValue);
        }

        if (gnDayTimeSett == suParams.daytime_auto)
            initDayTimeHandler(); //2 means dynamic - follows sunrise and sunset
    }

    /**
     * On a change, the new mode is saved and passed to both the loading and the active thread.
     * Music is switched only when the options screen is not in front; it is set up when that
     * screen closes.
     */
    private void setDayTimeValue(int inValue)
    {
        if (inValue != gnDayTimeValue)
        {
            gnDayTimeValue = inValue;
            grSett.putInt("dayTimeValue", inValue);

            if (grLoadingThread != null)
                grLoadingThread.onDayTimeEvent(inValue);

            if (grActiveThread != null)
            {
                grActiveThread.onDayTimeEvent(inValue);
                // While options are open the music is paused, so it is not restarted from here.
                if (grActiveThread.getThreadID() != GameDrawThread.scrID_Options)
                    InitiateBackgroundMusic(inValue);
            }
        }
    }

    /**
     * The handler and runnable are made once and reused. Every call posts a first run after three
     * seconds.
     */
    private void initDayTimeHandler() {
        if (grDayTimerHandler == null)
        {
            grDayTimerHandler = new Handler();

            grDayTimerRunnable = new Runnable(){
                @Override
                public void run() {

                    // The first run looks up the twilight times before evaluating, so auto mode
                    // uses the real sunrise and sunset if a position is known.
                    if(!gbPositionChecked)
                    {
                        calculateTwilight();
                        gbPositionChecked = true;
                    }

                    evaluateDateTime(gnDayTimeSett);

                    // Rescheduling happens only in auto mode. 1*5*60*1000 is 300000 ms. A fixed
                    // day or night setting stops the loop.
                    if (gnDayTimeSett == suParams.daytime_auto)
                        grDayTimerHandler.postDelayed(grDayTimerRunnable, 1*5*60*1000); //check again in five minutes
                    else
                        grDayTimerHandler.removeCallbacks(grDayTimerRunnable);
                }
            };
        }

        grDayTimerHandler.postDelayed(grDayTimerRunnable, 3*1000); //first check after three seconds
    }

    /**
     * Gets the last known network location and saves it. If none is available, it falls back to
     * the saved position. It then turns the calculator's sunrise and sunset instants into local
     * minutes after midnight and saves them. With no position at all, the old values stay.
     */
    private void calculateTwilight(){

        Location lrLocation = null;
        // Any failure here, including a missing location permission, is logged and treated as no
        // location, so the saved fallback is used.
        try {
            LocationManager lrLocationManager = (LocationManager)grContext.getSystemService(Context.LOCATION_SERVICE);
            lrLocation = lrLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        catch (SecurityException ex)
        {
            Log.e(TAG, ex.getLocalizedMessage());
        }
        catch (Throwable ex)
        {
            Log.e(TAG, ex.getLocalizedMessage());
        }


        Log.d(TAG, "daytime before check: sunrise: " + gnSunRise + " sunset " + gnSunset);

        double lnLat;
        double lnLong;

        //get position
        if (lrLocation != null)
        {
            lnLat = lrLocation.getLatitude();
            lnLong = lrLocation.getLongitude();
            Log.d(TAG, "daytime: got position lat: " + String.valueOf(lnLat) + " long: " + String.valueOf(lnLong));
            grSett.putDouble("posLatitude", lnLat);
            grSett.putDouble("posLongitude", lnLong);
        }
        else
        {
            //get pos from setting
            lnLat = grSett.getDouble("posLatitude", 1000);
            lnLong = grSett.getDouble("posLongitude", 1000);
            Log.d(TAG, "daytime: position from sett lat: " + String.valueOf(lnLat) + " long: " + String.valueOf(lnLong));
        }

        if (lnLat != 1000)
        {
            suSunriseCalculator lrCalculator = new suSunriseCalculator();
            // Computed for the current time. The results are read back as epoch millis from
            // gnSunrise and gnSunset.
            lrCalculator.calculateTwilight(System.currentTimeMillis(), lnLat, lnLong);

            Calendar lrCal = Calendar.getInstance();
            lrCal.setTimeInMillis(lrCalculator.gnSunrise);
            // Converts to minutes of the local day. For example, an instant at 06:42 local time
            // gives 6*60+42 = 402.
            gnSunRise = (lrCal.get(Calendar.HOUR_OF_DAY) * 60) + (lrCal.get(Calendar.MINUTE));
            lrCal.setTimeInMillis(lrCalculator.gnSunset);
            gnSunset = (lrCal.get(Calendar.HOUR_OF_DAY) * 60) + (lrCal.get(Calendar.MINUTE));

            grSett.putInt("sunrise", gnSunRise);
            grSett.putInt("sunset", gnSunset);
        }



        Log.d(TAG, "daytime after check: sunrise: " + gnSunRise + " sunset " + gnSunset);
    }



    private Handler createHandler(){
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.arg1 carries the sender's screen ID and msg.arg2 its thread state, as the
                // default log line shows. Each event handler gets them in that order.
                switch (msg.what) {
                    case DrawThread.thrMsg_LoadComplete: //thread event - load complete
                        threadEvent_LoadComplete(msg.arg1, msg.arg2);
                        break;
                    case DrawThread.thrMsg_NextPage: //thread event - next page
                        threadEvent_NextPage(msg.arg1, msg.arg2);
                        break;
                    case DrawThread.thrMsg_PrevPage: //thread event - prev page
                        threadEvent_PrevPage(msg.arg1, msg.arg2);
                        break;
                    case DrawThread.thrMsg_Paused: //thread event - paused
                        threadEvent_Paused(msg.arg1, msg.arg2);
                        break;
                    case DrawThread.thrMsg_Finished: //thread event - finished
                        threadEvent_Finished(msg.arg1, msg.arg2);
                        break;
                    case DrawThread.thrMsg_Reset: //thread event - reset game
                        resetGame();
                        break;
                    case DrawThread.thrMsg_RestartGame: //thread event - restart game
                        threadEvent_RestartGame(msg.arg1, msg.arg2);
                        break;
                    case DrawThread.thrMsg_ShowAd: //thread event - request display Ad in hud
                        ((MainActivity) grContext).showAdView();
                        break;
                    case DrawThread.thrMsg_CheckRate: //thread event -checkRate
                        checkRate();
                        break;
                    case GameDrawThread.thrMsg_BuyFullVersion: //custom message - buy full version
                        threadEvent_BuyFullVersion(msg.arg1, msg.arg2);
                        break;
                    case GameDrawThread.thrMsg_OpenFBPage: //custom message - open facebook
                        ((MainActivity) grContext).OpenURL(MainActivity.urlFBPage);
                        break;
                    case GameDrawThread.thrMsg_OpenTwitterPage: //custom message - open twitter
                        ((MainActivity) grContext).OpenURL(MainActivity.urlTwitterPage);
                        break;
                    case GameDrawThread.thrMsg_ScoreShare: //custom message - score share
                        scoreShare();
                        break;
                    default:
                        Log.d(TAG, "@@@ handle unknown message what: " + String.valueOf(msg.what) + ", threadID: " + String.valueOf(msg.arg1) + ", status: " + String.valueOf(msg.arg2));
                        break;
                }
            }
        };
    }

    /**
     * The options and stats screens, once loaded, take the suspended scene's cached bitmap as
     * their background and its canvas size. For other screens, the state decides. An Active
     * sender, such as the splash thread, starts the waiting loading thread. A Loading sender has
     * finished preparing, so it takes over from the active thread.
     */
    private void threadEvent_LoadComplete(int inThreadID, int inThreadStatus){
        if (inThreadID == GameDrawThread.scrID_Options) //when options class loads
        {
            if (grActiveThread!=null && grLoadingThread!=null && grOptionsThread != null){
                //get background bitmap and set it inside options thread
                grOptionsThread.grBackground = grLoadingThread.grDrawBitmapCache;
                // At this point grLoadingThread is the scene suspended under options, so its
                // canvas size is the one in use.
                grActiveThread.setCanvasSize(grLoadingThread.gnCanvasWidth, grLoadingThread.gnCanvasHeight);
                grActiveThread.gbCanDraw = true;
            }
        }
        else
            if (inThreadID == GameDrawThread.scrID_Stats) //stats
            {
                if (grActiveThread!=null){
                    //get background bitmap and set it inside stats thread
                    ((ScrStats) grActiveThread).grBackground = grLoadingThread.grDrawBitmapCache;
                    grActiveThread.setCanvasSize(grLoadingThread.gnCanvasWidth, grLoadingThread.gnCanvasHeight);
                    grActiveThread.gbCanDraw = true;
                }
            }
            else
                if (inThreadStatus == DrawThread.threadState_Active)  //started without suspend
                {
                    if (grActiveThread!=null && grLoadingThread!=null){
                        grActiveThread.gbCanDraw = true;
                        grLoadingThread.gbRunning = true;
                        grLoadingThread.start();
                    }
                }
                else //suspended - if can draw, place the thread on top
                {
                    if (inThreadStatus == DrawThread.threadState_Loading)
                    {
                        if (grActiveThread!=null && grLoadingThread!=null){
                            //stop the current active thread
                            stopThread(grActiveThread);

                            //activate the loading thead
                            grLoadingThread.setCanvasSize(grActiveThread.gnCanvasWidth, grActiveThread.gnCanvasHeight);
                            grActiveThread = null;
                            System.gc();
                            grActiveThread = grLoadingThread;
                            grLoadingThread = null;
                            grActiveThread.gbCanDraw = true;
                            if (grActiveThread.getThreadID() == GameDrawThread.scrID_BeaverDam){
                                ((MainActivity) grContext).showAdView();
                            }

                            Log.d(TAG, "LoadComplete");
                        }

                    }
                }
    }

    /**
     * Goes back one scene: beaver dam to menu, meadow to beaver dam, forest to meadow, cave to
     * forest, waterfall to cave. The forest preview also goes back to meadow. Each new scene gets
     * data from the current one and starts loading while the current one keeps drawing.
     */
    private void threadEvent_PrevPage(int inThreadID, int inThreadStatus){
        switch (inThreadID)
        {
            case GameDrawThread.scrID_BeaverDam: //load main menu
                grLoadingThread = new ScrMenu(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.menu, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_Meadow: //load beaver dam
                grLoadingThread = new ScrBeaverDam(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.beaver_dam, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_Forest: //load meadow
                grLoadingThread = new ScrMeadow(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.meadow, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_Cave: //load forest
                grLoadingThread = new ScrForest(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.forest, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_Waterfall: //load cave
                grLoadingThread = new ScrCave(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.cave, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_ForestPreview: //load meadow
                grLoadingThread = new ScrMeadow(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.meadow, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            default:
                break;
        }
    }

    /**
     * Goes forward one scene. The menu leads to the tutorial while the "tutorial" setting is true
     * (the default), otherwise to beaver dam. Meadow leads to the full forest or to its preview,
     * depending on gbFullVersion. Options and stats go back to the menu.
     */
    private void threadEvent_NextPage(int inThreadID, int inThreadStatus){
        switch (inThreadID)
        {
            case GameDrawThread.scrID_Menu: //load tutorial or beaver dam
                if (grSett.getBoolean("tutorial", true)) //load tutorial only the first time
                {
                    grLoadingThread = new ScrTutorial(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.tutorial, grCurrentState);
                    grLoadingThread.copyDataFrom(grActiveThread);
                    grLoadingThread.gbRunning = true;
                    grLoadingThread.start();
                }
                else
                {
                    grLoadingThread = new ScrBeaverDam(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.beaver_dam, grCurrentState);
                    grLoadingThread.copyDataFrom(grActiveThread);
                    grLoadingThread.gbRunning = true;
                    grLoadingThread.start();
                }
                break;
            case GameDrawThread.scrID_Tutorial: //load beaver dam
                grLoadingThread = new ScrBeaverDam(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.beaver_dam, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_BeaverDam: //load meadow
                grLoadingThread = new ScrMeadow(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.meadow, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_Meadow: //load forest, or its preview while the full version is not bought
                if (gbFullVersion)
                    grLoadingThread = new ScrForest(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.forest, grCurrentState);
                else
                    grLoadingThread = new ScrForestPreview(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.forest_preview, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_Forest: //load cave
                grLoadingThread = new ScrCave(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.cave, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_Cave: //load waterfall
                grLoadingThread = new ScrWaterfall(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.waterfall, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_Options: //options
                // grLoadingThread holds the scene suspended under options. It is stopped and its
                // memory freed before a new menu thread takes the slot.
                grOptionsThread = null;
                if (grLoadingThread != null)
                {
                    stopThread(grLoadingThread);
                    grLoadingThread.releaseMemory(true);
                    grLoadingThread = null;
                    System.gc();
                }
                grLoadingThread = new ScrMenu(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.menu, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_Stats: //switching stats to main menu loading thread
                if (grLoadingThread != null)
                {
                    stopThread(grLoadingThread);
                    grLoadingThread.releaseMemory(true);
                    grLoadingThread = null;
                    System.gc();
                }
                grLoadingThread = new ScrMenu(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.menu, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            case GameDrawThread.scrID_ForestPreview: //load forest
                grLoadingThread = new ScrForest(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.forest, grCurrentState);
                grLoadingThread.copyDataFrom(grActiveThread);
                grLoadingThread.gbRunning = true;
                grLoadingThread.start();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the options screen hiding itself, and any scene asking to open options or stats.
     * Opening suspends the active scene, keeps it in grLoadingThread, and puts the overlay in
     * front. Hiding options puts the suspended scene back in front, reapplies the day-time setting
     * and restarts the music.
     */
    private void threadEvent_Paused(int inThreadID, int inThreadStatus){
        if (inThreadID == GameDrawThread.scrID_Options) //options closing
        {
            if (inThreadStatus == DrawThread.threadState_HideOptions) //options closing
            {
                // Here grActiveThread is the options thread. It is suspended before the scene
                // under it is brought back.
                grActiveThread.gnThreadState = DrawThread.threadState_Loading; //suspend

                if (grOptionsThread != null)
                {
                    grOptionsThread.grBackground = null;
                    grActiveThread = grLoadingThread;
                    grActiveThread.onResume();
                    Log.d(TAG, "daytime - resuming after scrid paused");
                    // Rereads the saved setting so any new value takes effect now, and restarts
                    // the timer in auto mode.
                    setDayTimeSett(grSett.getInt("dayTimeSett", suParams.daytime_auto));
                    InitiateBackgroundMusic(gnDayTimeValue);
                }
            }
        }
        else //regular suspend event
        {
            if (inThreadStatus == DrawThread.threadState_ShowOptions) //opening options
            {
                if (grActiveThread!=null){
                    grActiveThread.gnThreadState = DrawThread.threadState_Loading; //suspend
                    if (grOptionsThread == null)
                    {
                        // The first time, the options thread is created Idle. Its background and
                        // canvas size are set when it reports LoadComplete. Later openings reuse
                        // it and just hand it the scene's current bitmap.
                        grOptionsThread = new ScrOptions(grHolder, this, grHandler, DrawThread.threadState_Idle, R.xml.options, grCurrentState);
                        grOptionsThread.gbRunning = true;
                        grOptionsThread.start();
                    }
                    else {
                        grOptionsThread.grBackground = grActiveThread.grDrawBitmapCache;
                        grOptionsThread.onResume();
                    }
                    // The options screen is told which scene opened it.
                    grOptionsThread.setOwnerThreadID(grActiveThread.getThreadID());
                    grLoadingThread = grActiveThread;
                    grActiveThread = grOptionsThread;

                    grBackgroundMusic.pause();
                }
            }
            else  if (inThreadStatus == DrawThread.threadState_ShowStats) //game finished - go to stats
            {
                if (grActiveThread != null)
                {
                    grActiveThread.gnThreadState = DrawThread.threadState_Loading; //suspend
                    // The scene's state is saved to the shared Bundle before the stats screen is
                    // built from that same Bundle.
                    grActiveThread.saveState(grCurrentState);
                    grLoadingThread = grActiveThread;

                    grActiveThread = new ScrStats(grHolder, this, grHandler, DrawThread.threadState_Idle, R.xml.stats, grCurrentState);
                    grActiveThread.gbRunning = true;
                    grActiveThread.start();
                    ((MainActivity) grContext).hideAdView();
                }
            }
        }
    }

    /**
     * When options finish, the overlay slot is released and the day-time setting and music are
     * reapplied. When stats finish, the scene suspended in grLoadingThread is brought back to the
     * front.
     */
    private void threadEvent_Finished(int inThreadID, int inThreadStatus){
        switch (inThreadID)
        {
            case GameDrawThread.scrID_Options: //options finished - reactivate daytime and music
                grOptionsThread = null;
                if (grActiveThread != null)
                {
                    Log.d(TAG, "optionsFinished, reactivate daytime and music");
                    setDayTimeSett(grSett.getInt("dayTimeSett", suParams.daytime_auto));
                    InitiateBackgroundMusic(gnDayTimeValue);
                }
                else
                    Log.d(TAG, "optionsFinished, but grActiveThread is null - do nothing");

                break;
            case GameDrawThread.scrID_Stats: //stats finished - resume the previous thread
                if (grActiveThread!=null && grLoadingThread!=null){
                    grActiveThread = grLoadingThread;
                    grActiveThread.onResume();
                    ((MainActivity) grContext).showAdView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the shared state first, then frees any loading or suspended thread. It then acts as
     * if the menu had asked for the next page, so a new tutorial or beaver dam starts from an
     * empty Bundle.
     */
    private void threadEvent_RestartGame(int inThreadID, int inThreadStatus){
        resetGame();
        ((MainActivity) grContext).showAdView();

        //release the loading thread
        if (grLoadingThread != null)
        {
            stopThread(grLoadingThread);
            grLoadingThread.releaseMemory(true);

            grLoadingThread = null;
            System.gc();
        }

        threadEvent_NextPage(GameDrawThread.scrID_Menu, 0);
    }

    private void threadEvent_BuyFullVersion(int inThreadID, int inThreadStatus){
        ((MainActivity) grContext).buyFullVersion();
    }

    /**
     * All later scenes are built with this new Bundle, so earlier progress is not carried over.
     */
    private void resetGame(){
        grCurrentState = new Bundle();
    }

    /**
     * Only the front thread is told the result of the purchase dialog.
     */
    public void buyDialogClosed(boolean ibFullVersion){
        if (grActiveThread != null)
            grActiveThread.onBuyDialogClosed(ibFullVersion);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged width: " + String.valueOf(width) + " height: " + String.valueOf(height));

        // Gives the scene's width at the surface's height. For example, a height of 1080 gives
        // 1080*2730/1536 = 1919 with integer division. With a width of 2400, 481 extra pixels
        // become 240 left and 241 right padding. In that case the canvas size is not set here,
        // since the layout change leads to a new surfaceChanged call.
        int lnMinWidth = height * SCENE_WIDTH / SCENE_HEIGHT;

        Log.d(TAG, "surfaceChanged lnMinWidth: " + String.valueOf(lnMinWidth));
        if (lnMinWidth < width)
        {
            int lnDiff = width -  lnMinWidth;
            int lnLeftPadd = lnDiff/2;
            int lnRightPadd = lnDiff - lnLeftPadd;

            Log.d(TAG, "surfaceChanged lnDiff: " + String.valueOf(lnDiff) + ", lnLeftPadd: " + String.valueOf(lnLeftPadd) + ", lnRightPadd: " + String.valueOf(lnRightPadd));
            ((MainActivity) grContext).setLayoutPadding(lnLeftPadd, lnRightPadd);
        }
        else
        {
            if (grActiveThread != null)
                grActiveThread.setCanvasSize(width, height);
        }
    }

    /**
     * A new player is made only when none exists or the day/night value differs from the loaded
     * one, and the old one is released first. Otherwise the current player just restarts. The
     * volume is reread every time; for example, a stored 75 gives 0.75f. Float division keeps the
     * fraction.
     */
    private void InitiateBackgroundMusic(int inDayTime)
    {
        Log.d(TAG, "InitiateBackgroundMusic, daytime: " + String.valueOf(inDayTime));

        if (grBackgroundMusic == null || gnDayTimeMusic != inDayTime)
        {
            if (grBackgroundMusic != null)
                grBackgroundMusic.release();
            grBackgroundMusic = null;
            System.gc();

            if (inDayTime == suParams.daytime_night)
                grBackgroundMusic = MediaPlayer.create(grContext, R.raw.bg_music_night);
            else
                grBackgroundMusic = MediaPlayer.create(grContext, R.raw.bg_music_day);

            // MediaPlayer.create returns null when it fails, so the music is then skipped.
            if (grBackgroundMusic != null)
                grBackgroundMusic.setLooping(true);
        }

        float lnMusicVolume = grSett.getInt("volumeMusic", suParams.defaultVolume_Music)/100.0f;

        if (grBackgroundMusic != null)
        {
            grBackgroundMusic.setVolume(lnMusicVolume, lnMusicVolume);
            grBackgroundMusic.start();
        }

        gnDayTimeMusic = inDayTime;
    }

    /**
     * Creates a splash thread that starts Active, choosing day or night art and music from the
     * saved mode. It also creates, but does not start, the scene to resume. That is the one saved
     * under "activeThreadID" in the Bundle, or the menu when there is none. The splash's
     * LoadComplete later starts it.
     */
    public void InitiateThreads(Bundle irData){
        if (grSett.getInt("dayTimeValue", suParams.daytime_day) == suParams.daytime_night)
        {
            grActiveThread = new GameDrawThread(grHolder, this, grHandler, DrawThread.threadState_Active, R.xml.splash_night, irData);
            InitiateBackgroundMusic(suParams.daytime_night);
        }
        else
        {
            grActiveThread = new GameDrawThread(grHolder, this, grHandler, DrawThread.threadState_Active, R.xml.splash_day, irData);
            InitiateBackgroundMusic(suParams.daytime_day);
        }


        int lnThreadID = GameDrawThread.scrID_Menu;
        if (irData != null)
        {
            lnThreadID = irData.getInt("activeThreadID", GameDrawThread.scrID_Menu);
            Log.d(TAG, "InitiateThreads, loaded from bundle srcID:" + String.valueOf(lnThreadID));
        }

        switch (lnThreadID)
        {
            case GameDrawThread.scrID_Tutorial:
                grLoadingThread = new ScrTutorial(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.tutorial, irData);
                break;
            case GameDrawThread.scrID_BeaverDam:
                grLoadingThread = new ScrBeaverDam(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.beaver_dam, irData);
                break;
            case GameDrawThread.scrID_Meadow:
                grLoadingThread = new ScrMeadow(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.meadow, irData);
                break;
            case GameDrawThread.scrID_Forest:
                grLoadingThread = new ScrForest(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.forest, irData);
                break;
            case GameDrawThread.scrID_Cave:
                grLoadingThread = new ScrCave(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.cave, irData);
                break;
            case GameDrawThread.scrID_Waterfall:
                grLoadingThread = new ScrWaterfall(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.waterfall, irData);
                break;
            case GameDrawThread.scrID_ForestPreview:
                grLoadingThread = new ScrForestPreview(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.forest_preview, irData);
                break;
            default:
                grLoadingThread = new ScrMenu(grHolder, this, grHandler, DrawThread.threadState_Loading, R.xml.menu, irData);
                break;
        }
    }

    /**
     * Called on every surfaceCreated. After stopAll has cleared the threads, a new pair is built
     * from grCurrentState. A thread already running is only resumed.
     */
    public void init(){
        if(grActiveThread == null)
            InitiateThreads(grCurrentState);

        if (!grActiveThread.gbRunning){
            grActiveThread.gbRunning = true;
            grActiveThread.start();
        }
        else{
            grActiveThread.onResume();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        init();
    }

    /**
     * Stops the day-time timer, pauses the music and pauses the front thread. Background threads
     * are left alone.
     */
    public void pauseAll(){
        if (grDayTimerHandler != null) {
            grDayTimerHandler.removeCallbacks(grDayTimerRunnable);
        }

        if (grBackgroundMusic != null)
            grBackgroundMusic.pause();

        if (grActiveThread != null)
            grActiveThread.onPause();
    }

    /**
     * The music is reapplied with the current mode, the timer is scheduled again, and the front
     * thread resumes only if it was actually paused.
     */
    public void resumeAll(){
        InitiateBackgroundMusic(gnDayTimeValue);
        initDayTimeHandler();
        if (grActiveThread != null && grActiveThread.gbPaused)
        {
            grActiveThread.onResume();
        }
    }

    /**
     * Releases the music player, then stops both scene threads. The current scene's state is saved
     * to grCurrentState before the references are cleared, so init can rebuild the same scene
     * later. The options thread is handled apart because it may be neither of the other two.
     */
    public void stopAll() {
        if (grDayTimerHandler != null) {
            grDayTimerHandler.removeCallbacks(grDayTimerRunnable);
        }
        Log.d(TAG, "daytime stopped");

        if (grBackgroundMusic != null) {
            grBackgroundMusic.stop();
            grBackgroundMusic.release();
        }
        grBackgroundMusic = null;

        if (grActiveThread != null && grActiveThread.gbRunning)
        {
            stopThread(grActiveThread);
            stopThread(grLoadingThread);

            // Must run after the threads have stopped and before they are set to null, or the
            // scene's state would be lost.
            storeActiveThreadState();

            grActiveThread = null;
            grLoadingThread = null;
        }

        //stop the optons thread separately
        if (grOptionsThread != null && grOptionsThread.gbRunning) {
            stopThread(grOptionsThread);
            grOptionsThread = null;
        }

        System.gc();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        stopAll();
    }

    /**
     * Asks the thread to stop, and resumes it if paused so it can get to the end of its run. It
     * then waits until the thread has ended, trying the join again after any interrupt.
     */
    private void stopThread(DrawThread irThread)
    {
        if (irThread != null) {
            Log.d(TAG, "stopThread: " + irThread.gsThreadID);
            boolean retry = true;

            irThread.onStop();
            if (irThread.gbPaused) {
                irThread.onResume();
            }

            while (retry) {
                try {
                    irThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }

            Log.d(TAG, "stopThread: " + irThread.gsThreadID + " finished");
        }
    }

    /**
     * ACTION_DOWN and ACTION_MOVE keep the front thread's touch position up to date. On release,
     * the gesture detector runs first. A fling reports the release with its start point and speed
     * and clears the flag. Otherwise the release is reported here with the same start and end
     * point and zero speed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (grActiveThread!=null){
                    grActiveThread.gnCurrentTouchPosX = event.getX();
                    grActiveThread.gnCurrentTouchPosY = event.getY();
                    grActiveThread.onTouchEventDown(event.getX(), event.getY());
                }
                Log.d(TAG, "onTouchEvent_down");
                break;
            case MotionEvent.ACTION_UP:
                gbTouchEventActionUp = true;
                break;

            case MotionEvent.ACTION_MOVE: // (ACTION_MOVE)
                if (grActiveThread!=null){
                    grActiveThread.gnCurrentTouchPosX = event.getX();
                    grActiveThread.gnCurrentTouchPosY = event.getY();
                }
                break;
        }

        grGestureDetector.onTouchEvent(event);
        if (gbTouchEventActionUp)
        {
            if (grActiveThread!=null){
                grActiveThread.onTouchEventUp(event.getX(), event.getY(), event.getX(), event.getY(), 0, 0);
            }
            gbTouchEventActionUp = false;
        }
        // Returning true keeps the following events of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (grActiveThread!=null){
            // Passes the down point, the up point and the speed. Clearing the flag stops
            // onTouchEvent from reporting the same release a second time.
            grActiveThread.onTouchEventUp(e1.getX(), e1.getY(), e2.getX(), e2.getY(), velocityX, velocityY);
        }
        gbTouchEventActionUp = false;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Returns true when the back press was used here. On the menu it returns false, leaving the
     * press to the caller. Options are closed through the options thread, stats are stopped, and
     * any other scene gets the event.
     */
    public boolean onBackPressed(){
        boolean lbResult = false;

        if (grActiveThread!=null){
            switch(grActiveThread.getThreadID()){
                case GameDrawThread.scrID_Menu:
                    lbResult = false;
                    break;
                case GameDrawThread.scrID_Options:
                    grOptionsThread.closeOptions();
                    lbResult = true;
                    break;
                case GameDrawThread.scrID_Stats:
                    grActiveThread.onStop();
                    lbResult = true;
                    break;
                default:
                    grActiveThread.onBackPressedEvent();
                    lbResult = true;
                    break;
            }
        }
        return lbResult;
    }

    /**
     * When options or stats are in front, the scene worth saving is the suspended one in
     * grLoadingThread. Otherwise the front thread saves itself.
     */
    public void storeActiveThreadState(){
        if (grActiveThread != null)
        {
            if (grActiveThread.getThreadID() == GameDrawThread.scrID_Options && grLoadingThread != null) //Options
                grLoadingThread.saveState(grCurrentState);
            else
                if (grActiveThread.getThreadID() == GameDrawThread.scrID_Stats && grLoadingThread != null) //Stats
                    grLoadingThread.saveState(grCurrentState);
                else
                    grActiveThread.saveState(grCurrentState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state){
        Log.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(state);
    }

    /**
     * Puts the shared game Bundle into the given bundle under "GameData". It does not ask the
     * threads to save first.
     */
    public void customSaveState(Bundle irData)
    {
        Log.d(TAG, "customSaveState");
        if (irData != null){
            irData.putBundle("GameData", grCurrentState);
        }
    }

    /**
     * All three slots are updated, so a suspended or loading scene already has the right layout
     * when it comes to the front.
     */
    public void AdjustHUDtoAdView()
    {
        Log.d(TAG, "AdjustHUDtoAdView");
        if (grActiveThread != null)
            grActiveThread.AdjustHUDtoAdView();

        if (grLoadingThread != null)
            grLoadingThread.AdjustHUDtoAdView();

        if (grOptionsThread != null)
            grOptionsThread.AdjustHUDtoAdView();
    }

    public void pause() {
        Log.d(TAG, "pause");
        pauseAll();
    }

    public void resume(){
        Log.d(TAG, "resume");
        resumeAll();
    }

    /**
     * Shares the stats screen's score bitmap only while stats are in front. The bitmap field is
     * cleared after it is handed over, so it is shared only once.
     */
    private void scoreShare()
    {
        if (grActiveThread instanceof ScrStats)
        {
            Bitmap lrScoreBitmap = ((ScrStats) grActiveThread).grScoreBitmap;
            String  lsName = ((ScrStats) grActiveThread).gsScoreBitmapName;

            if(lrScoreBitmap != null)
            {
                ((MainActivity) grContext).shareScoreBitmap(lsName, lrScoreBitmap);
                ((ScrStats) grActiveThread).grScoreBitmap = null;
            }
        }
    }

    private void checkRate()
    {
        ((MainActivity) grContext).checkRateDelayed();
    }
}
