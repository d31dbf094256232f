/*
 * Runs a game scene's render loop on its own thread. After the subclass loads its data, each pass
 * locks the surface canvas, paces the frame, drains the event queue, updates and draws the
 * position-ordered drawables, and posts the canvas. Touch, back and end-of-animation events arrive
 * from other threads through a concurrent queue. They are dispatched on this thread to hit-tested
 * drawables and to abstract hooks that subclasses implement. Scene coordinates from layouts are
 * scaled by canvas height and centred horizontally before use. Pause, resume and stop share a lock
 * with the loop, and status changes reach the UI through a Handler.
 */
package com.solletia.ecotales.forest.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.event.BackPressedEvent;
import com.solletia.ecotales.forest.event.GameEvent;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.event.TrashCleanedEvent;
import com.solletia.ecotales.forest.presentation.GameView;
import com.solletia.ecotales.forest.support.Log;
import com.solletia.ecotales.forest.support.suParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class DrawThread extends BaseThread {

    private static final String TAG = "DrawThread";

    /**
     * Message codes passed to the Handler as Message.what by sendMsg; arg1 carries getThreadID()
     * and arg2 the current gnThreadState.
     */
    public static final int thrMsg_LoadComplete = 10;
    public static final int thrMsg_NextPage = 20;
    public static final int thrMsg_PrevPage = 30;
    public static final int thrMsg_Paused = 40;
    public static final int thrMsg_Resumed = 50;
    public static final int thrMsg_Finished = 60;
    public static final int thrMsg_Reset = 70;
    public static final int thrMsg_stopMusic = 80;
    public static final int thrMsg_RestartGame = 90;
    public static final int thrMsg_ShowAd = 100;
    public static final int thrMsg_CheckRate = 110;

    /**
     * Values for gnThreadState, which starts from the constructor argument and is sent to the UI
     * with every message.
     */
    public static final int threadState_Loading = 10;
    public static final int threadState_Active = 20;
    public static final int threadState_Idle = 30;
    public static final int threadState_ShowOptions = 40;
    public static final int threadState_HideOptions = 50;
    public static final int threadState_ShowStats = 60;

    /**
     * Passed to SoundPoolContainer as its per-pool sound count.
     */
    public static final int c_soundsPerPool = 2;

    /**
     * Loop condition of run; onStop clears it under grPauseLock, so a paused thread also wakes and
     * exits.
     */
    public volatile boolean gbRunning = false;
    /**
     * When false, run sleeps 50 ms per pass instead of locking the canvas.
     */
    public volatile boolean gbCanDraw = false;
    public boolean gbPaused = false;
    /**
     * Ensures thrMsg_Paused is sent once per pause and that resuming runs only after a pause
     * actually blocked the loop.
     */
    private boolean gbPauseMsgSent = false;
    /**
     * One-shot request: the next frame is rendered into grDrawBitmapCache before being copied to
     * the screen, then the flag resets.
     */
    public boolean gbDrawToCache = false;


    /**
     * When true, calculateFrameDuration sleeps to stretch each frame to gnFrameDurationCfg;
     * pending events or running processes turn it off.
     */
    public boolean gbPowerSavingMode = true;
    /**
     * Used as a set of running process IDs; every stored value is null and only the keys matter.
     */
    private SparseArray<Object> grProcessList = new SparseArray<>();
    /**
     * Filled from other threads by the on...Event methods and drained on this thread in
     * updateGameState.
     */
    public ConcurrentLinkedQueue<GameEvent> grEventQueue = new ConcurrentLinkedQueue<>();
    public SoundPoolContainer grSoundPoolContainer;

    public Context grContext;
    public GameView grGameView;

    public Resources grResources;

    /**
     * Layout (scene) size; coordinates from layout files are in these units.
     */
    public int gnSceneWidth = 0;
    public int gnSceneHeight = 0;

    /**
     * Device canvas size plus the derived scale and offsets applied by the sceneToCanvas methods.
     */
    public int gnCanvasWidth = 0;
    public int gnCanvasHeight = 0;
    public float gnCanvasScale = 0;
    public int gnOffsetLeft = 0;
    public int gnOffsetTop = 0;

    public int gnGlobalOffsetLeft = 0;

    public Handler grHandler;

    /**
     * Timestamps in microseconds (System.nanoTime()/1000); -1 means no previous frame, so the
     * first frame is not paced.
     */
    private long gnCurrentTime = -1, gnLastRunTime = -1;
    /**
     * Target frame length in microseconds: 100000 is 100 ms, about ten frames per second while
     * power saving.
     */
    public long gnFrameDurationCfg = 100000L;

    public int gnThreadState = 0;

    public float gnCurrentTouchPosX = 0;
    public float gnCurrentTouchPosY = 0;

    public String gsThreadID;
    public String gsAppPackage;

    /**  the drawing should be done only on canvas locked on this holder */
    private SurfaceHolder grSurfaceHolder;

    /**
     * Keyed by position; ascending key order is both update and draw order, so higher keys paint
     * over lower ones.
     */
    public TreeMap <Integer, DrawableObject> grDrawables = new TreeMap<Integer, DrawableObject>();
    /**
     * Lookup by drawable ID for the show, hide and enable methods; releaseMemory rebuilds it to
     * hold only surviving drawables.
     */
    public HashMap <String, DrawableObject> grDrawableMap = new HashMap<String, DrawableObject>();
    public HashMap <String, Bitmap> grBitmaps = new HashMap<String, Bitmap>();
    /**
     * Filled only by releaseMemory with the bitmaps of kept drawables, for the next thread's
     * copyDataFrom.
     */
    public HashMap <String, Bitmap> grBitmapsToCopy = new HashMap<String, Bitmap>();

    public Bitmap grDrawBitmapCache;

    /**
     * Created lazily by addTouchEventListener; null means no listeners of that kind.
     */
    public ArrayList<DrawableObject> grTouchDownListeners;
    public ArrayList<DrawableObject> grTouchUpListeners;
    private Object grPauseLock;

    public float gnSoundVolume = 0.5f;

    /**
     * Shared loop cursor reused by recalculateMetrix, updateGameState, doDraw and releaseMemory.
     */
    private Integer gnDrawableKey;

    /**
     * Delayed event queued by onEndAnimationEvent; processEndAnimEvent ages it each frame and
     * re-queues it until the delay has passed.
     */
    public class EndAnimationEvent extends GameEvent {

        public long gnDelay; //time before event should be triggered
        public long gnAge; //time elapsed since event was queued
        public DrawableObject grDrawable; //object that triggers event


        public EndAnimationEvent(DrawableObject irDrawable, long inEventDelay) {
            grDrawable = irDrawable;
            gnDelay = inEventDelay;
            gnAge = 0;
        }

    }

    /**gnScene = screen dimensions that will be used in layout files
       gnCanvas = screen dimensions on a specific device
       all coordinates from layout should be converted to device coordinates before processing
     */
    public DrawThread(String isAppPackage, SurfaceHolder irSurfaceHolder, GameView irGameView,
                      Handler irHandler,int inStatus)
    {
        // This initial state goes out as arg2 of every message until a subclass changes
        // gnThreadState.
        gnThreadState = inStatus;
        gsAppPackage = isAppPackage;
        grSurfaceHolder = irSurfaceHolder;
        grGameView = irGameView;
        grContext = irGameView.grContext;
        grHandler = irHandler;

        grResources = grContext.getResources();

        grSoundPoolContainer = new SoundPoolContainer(grContext,c_soundsPerPool);

        grPauseLock = new Object();

        this.setPriority(Thread.MAX_PRIORITY);
    }

    public void onPause() {
        // Only sets the flag; the loop blocks at its next pause check, after finishing the current
        // frame.
        synchronized (grPauseLock) {
            gbPaused = true;
        }
    }

    public void onResume() {
        synchronized (grPauseLock) {
            // notifyAll wakes the loop waiting in run's pause block.
            gbPaused = false;
            grPauseLock.notifyAll();
        }
    }

    /**
     * After this, the loop finishes its current pass, leaves, and sends thrMsg_Finished.
     */
    public void onStop(){
        synchronized (grPauseLock) {
            gbRunning = false;
            grPauseLock.notifyAll();
        }
        if (grSoundPoolContainer != null) grSoundPoolContainer.stopAll();
    }

    /**
     * Scales by height so the scene fills the canvas vertically, and centres it horizontally.
     * Example: a 2400x1080 canvas with a 1280x720 scene gives scale 1080/720 = 1.5 and
     * gnOffsetLeft = round((2400 - 1280*1.5)/2) = 240. It does nothing until both sizes are
     * positive, and it does not change gnOffsetTop.
     */
    private void calculateScale(){
        if (gnCanvasWidth > 0 && gnSceneWidth > 0 &&
                gnCanvasHeight > 0 && gnSceneHeight > 0)
        {
            gnCanvasScale = Float.valueOf(gnCanvasHeight) / Float.valueOf(gnSceneHeight);
            gnOffsetLeft = Math.round((Float.valueOf(gnCanvasWidth) -
                Float.valueOf(gnSceneWidth)*gnCanvasScale) / 2);

            // Once drawables have their metrics, gbMetrixRecalculated is set, and setCanvasSize
            // ignores later sizes.
            recalculateMetrix();
        }
    }

    protected void recalculateMetrix(){
        DrawableObject lrDrawable;
        // firstKey throws NoSuchElementException on an empty map, so at least one drawable must be
        // added before the scale can be computed.
        for (gnDrawableKey = grDrawables.firstKey(); gnDrawableKey != null;
                gnDrawableKey = grDrawables.higherKey(gnDrawableKey))
        {
            lrDrawable = grDrawables.get(gnDrawableKey);
            lrDrawable.recalculateMetrix();
        }
        gbMetrixRecalculated = true;
    }


    /* Set scene size */
    public void setSceneSize(int w, int h){
        // Holds the same lock as the frame in run, so the scale never changes partway through
        // updating or drawing a frame.
        synchronized (grSurfaceHolder){
            if (w > 0 && h > 0) {
                gnSceneWidth = w;
                gnSceneHeight = h;
                calculateScale();
            }
        }
    }

    /* Set canvas size */
    public void setCanvasSize(int w, int h){
        synchronized (grSurfaceHolder){
            // The canvas size is taken only until metrics have been recalculated once; after that
            // a resize has no effect.
            if (!gbMetrixRecalculated){
                gnCanvasWidth = w;
                gnCanvasHeight = h;
                calculateScale();
            }}
    }

    ///////////////////////////////////////////////
    //// coordinate conversion functions start here

    public int sceneToCanvasTop(int inTop){
        // Scene y to canvas y: y 100 at scale 1.5 with a zero top offset gives 150.
        return Math.round(inTop * gnCanvasScale) + gnOffsetTop;
    }

    public int sceneToCanvasLeft(int inLeft){
        return Math.round(inLeft*gnCanvasScale) + gnOffsetLeft;
    }

    /**
     * For sizes and distances, which must not be shifted by the centring offset.
     */
    public int sceneToCanvasNoOffset(int inValue){
        return Math.round(inValue*gnCanvasScale);
    }

    public Point sceneToCanvasPoint(Point irPoint){
        return new Point(
                Math.round(irPoint.x * gnCanvasScale)+gnOffsetLeft,
                Math.round(irPoint.y * gnCanvasScale)+gnOffsetTop
        );
    }

    /**
     * Scales all four edges and shifts by the offsets; a scene rect (0,0,1280,720) at scale 1.5
     * with left offset 240 becomes (240,0,2160,1080).
     */
    public Rect sceneToCanvasRect(Rect irRect){
        Rect lrResult = new Rect();
        lrResult.left = Math.round(irRect.left * gnCanvasScale) + gnOffsetLeft;
        lrResult.right = Math.round(irRect.right * gnCanvasScale) + gnOffsetLeft;
        lrResult.top = Math.round(irRect.top * gnCanvasScale) + gnOffsetTop;
        lrResult.bottom = Math.round(irRect.bottom * gnCanvasScale) + gnOffsetTop;
        return lrResult;
    }

    public Rect sceneToCanvasRectNoOffset(Rect irRect){
        Rect lrResult = new Rect();
        lrResult.left = Math.round(irRect.left * gnCanvasScale);
        lrResult.right = Math.round(irRect.right * gnCanvasScale);
        lrResult.top = Math.round(irRect.top * gnCanvasScale);
        lrResult.bottom = Math.round(irRect.bottom * gnCanvasScale);
        return lrResult;
    }

    /**
     * HUD rects use right and bottom as width and height. A negative left or top anchors from the
     * right or bottom canvas edge, with no centring offset. Example at scale 1.5 on a 2400-wide
     * canvas: (-100,20,80,40) gives left 2400-150 = 2250, top 30, right 2250+120 = 2370 and bottom
     * 30+60 = 90.
     */
    public Rect sceneToCanvasRectHUD(Rect irRect){
        Rect lrResult = new Rect();
        lrResult.left = Math.round(irRect.left * gnCanvasScale);
        lrResult.top = Math.round(irRect.top * gnCanvasScale);
        if (lrResult.left < 0)
            lrResult.left = gnCanvasWidth + lrResult.left;
        if (lrResult.top < 0)
            lrResult.top = gnCanvasHeight + lrResult.top;
        lrResult.right = lrResult.left + Math.round(irRect.right * gnCanvasScale);
        lrResult.bottom = lrResult.top + Math.round(irRect.bottom * gnCanvasScale);
        return lrResult;
    }


    /**
     * Set by recalculateMetrix; once true, setCanvasSize ignores later sizes.
     */
    protected boolean gbMetrixRecalculated = false;


    ///// Coordinate conversion functions end here
    ///////////////////////////////////////////////



    protected boolean isEventInsideObject(float inX, float inY, DrawableObject irDrawable){
        // The strict comparisons exclude the edges, and a disabled drawable or one without a
        // canvas touch area never matches.
        return irDrawable.grTouchAreaCanvas != null && irDrawable.gbEnabled &&
                inX > irDrawable.grTouchAreaCanvas.left &&
                inX < irDrawable.grTouchAreaCanvas.right &&
                inY > irDrawable.grTouchAreaCanvas.top &&
                inY < irDrawable.grTouchAreaCanvas.bottom;
    }

    /**
     * Default handling hides the finished drawable and shows the one named by gsNextDrawable,
     * chaining animations; an empty name leaves the drawable as it is.
     */
    protected void objectEndAnimEvent(EndAnimationEvent irEvent){
        if ( !TextUtils.isEmpty(irEvent.grDrawable.gsNextDrawable)){
            irEvent.grDrawable.hide();
            showDrawable(irEvent.grDrawable.gsNextDrawable);
        }
    }


    /**
     * Target chosen at touch-down for onTouchType_Both drawables, or at touch-up otherwise;
     * cleared after each touch-up.
     */
    private DrawableObject grTochedDownItem;

    private void processEndAnimEvent(EndAnimationEvent irEvent){
        // Age grows by the frame duration in the same microsecond units: a 500000 delay with
        // 100000-microsecond frames fires on the fifth frame it is processed.
        irEvent.gnAge += gnLastFrameDuration;
        if (irEvent.gnAge >= irEvent.gnDelay){
            //event should be triggered
            objectEndAnimEvent(irEvent);
        }
        else{
            //push event back to event queue
            grEventQueue.add(irEvent);
        }
    }


    protected void processTouchEventDown(TouchGameEventDown irEvent)
    {
        if (grTouchDownListeners != null)
        {
            DrawableObject lrItem;
            // Scans from the most recently added listener and the first hit wins, so a
            // later-registered overlapping drawable takes the touch.
            for (int i = grTouchDownListeners.size() - 1; i >= 0; i--) {
                lrItem = grTouchDownListeners.get(i);
                if (isEventInsideObject(irEvent.X, irEvent.Y,lrItem )) {
                    // Only drawables listening to both actions are remembered, so their up event
                    // reaches them even if the finger lifts elsewhere.
                    if (lrItem.gnOnTouchType == suParams.onTouchType_Both) {
                        grTochedDownItem = lrItem;
                    }
                    objectTouchDownEvent(irEvent, lrItem);
                    if (lrItem.onTouchDownListener != null) {
                        lrItem.onTouchDownListener.onTouchDown(irEvent);
                    }
                    break;
                }
            }

        }
    }


    protected void processTouchEventUp(TouchGameEventUp irEvent)
    {
        // With no remembered down target, the up position X2,Y2 picks the first up listener it
        // hits, in registration order.
        if ( grTochedDownItem == null && grTouchUpListeners != null){
            DrawableObject lrItem;
            for (Iterator<DrawableObject> iterator = grTouchUpListeners.iterator(); iterator.hasNext(); ) {
                lrItem = iterator.next();
                if (isEventInsideObject(irEvent.X2, irEvent.Y2, lrItem))
                {
                    grTochedDownItem = lrItem;
                    break;
                }
            }
        }

        if (grTochedDownItem != null)
        {
            objectTouchUpEvent(irEvent, grTochedDownItem);
            if (grTochedDownItem.onTouchUpListener != null)
                grTochedDownItem.onTouchUpListener.onTouchUp(irEvent);
            // Clearing here stops one touch-down target from receiving later, unrelated touch-ups.
            grTochedDownItem = null;
        }
    }

    protected abstract void processBackPressedEvent(BackPressedEvent irEvent);

    protected abstract void trashCleanedEvent(TrashCleanedEvent irEvent, DrawableObject irDrawable);

    protected abstract void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable);

    protected abstract void objectTouchUpEvent(TouchGameEventUp irEvent, DrawableObject irDrawable);


    /** Used to signal the thread to change game thread's status */
    protected void sendMsg(int inWhat) {
        // arg1 identifies the sending scene thread and arg2 carries its state, so the Handler can
        // tell threads apart.
        grHandler.obtainMessage(inWhat, getThreadID(), gnThreadState).sendToTarget();
    }

    protected abstract int getThreadID();

    protected abstract void loadData();



    @Override
    public void run() {
        super.run();
        Log.d(TAG, "run");
        // loadData runs on this thread before the loop starts, and thrMsg_LoadComplete is sent
        // only after it returns.
        loadData();
        Log.d(TAG, "loadFinished");
        sendMsg(DrawThread.thrMsg_LoadComplete);


        while (gbRunning) {
            if (gbCanDraw) {
                // A null canvas means the surface is not ready; the pass sleeps 50 ms and tries
                // again.
                Canvas c = grSurfaceHolder.lockCanvas(null);

                if (c == null) {
                    try {
                        sleep(50, 0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {

                    try {

                        // Sizes are set under this same lock, so scale and offsets stay fixed for
                        // the whole update and draw.
                        synchronized (grSurfaceHolder) {
                            calculateFrameDuration();
                            updateGameState();
                            if (gbDrawToCache) {
                                // Each cached frame allocates a fresh full-canvas bitmap, which
                                // stays in grDrawBitmapCache after drawing.
                                grDrawBitmapCache = Bitmap.createBitmap(gnCanvasWidth, gnCanvasHeight,
                                        Bitmap.Config.ARGB_8888);
                                Canvas lrBmpCanvas = new Canvas(grDrawBitmapCache);
                                doDraw(lrBmpCanvas);
                                c.drawBitmap(grDrawBitmapCache, 0, 0, null);
                                gbDrawToCache = false;
                            } else {
                                doDraw(c);
                            }
                            evaluatePowerSavingMode();
                        }
                    } finally {
                        // The canvas is posted even if the update or draw throws, so the surface
                        // is not left locked.
                        if (c != null) {
                            grSurfaceHolder.unlockCanvasAndPost(c);
                        }
                    }

                }
            }
            else
            {
                try {
                    sleep(50, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The pause check runs once per pass, after the frame is posted; the thread waits here
            // until onResume or onStop notifies it.
            synchronized (grPauseLock) {
                while (gbPaused && gbRunning) {
                    if (!gbPauseMsgSent) {
                        gbPauseMsgSent = true;
                        sendMsg(DrawThread.thrMsg_Paused);
                    }

                    try {
                        grPauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }

                // Reached only after a real pause: timing is reset and the UI is told the loop is
                // running again.
                if (gbPauseMsgSent) {
                    gbPauseMsgSent = false;
                    resuming();
                }
            }

        }

        // loop finished; inform UI thread
        sendMsg(DrawThread.thrMsg_Finished);

    }

    protected void resuming(){
        // Restarting the frame clock keeps the paused time out of the next frame duration.
        gnLastRunTime = System.nanoTime()/1000;
        sendMsg(DrawThread.thrMsg_Resumed);
    }

    @Override
    protected void calculateFrameDuration(){
        //pending events disable power saving
        if (!grEventQueue.isEmpty())
            gbPowerSavingMode = false;

        gnCurrentTime = System.nanoTime()/1000;
        if (gnLastRunTime != -1) {
            gnLastFrameDuration = gnCurrentTime - gnLastRunTime ;

            // Pacing example: a 30000-microsecond frame against the 100000 target sleeps
            // 70000/1000 + 1 = 71 ms, then the duration is measured again including the sleep.
            if (gnLastFrameDuration < gnFrameDurationCfg && gbPowerSavingMode) {
                try {
                    sleep((gnFrameDurationCfg - gnLastFrameDuration)/1000 +1, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gnCurrentTime = System.nanoTime()/1000;
                gnLastFrameDuration = gnCurrentTime - gnLastRunTime ;
            }
        }

        // Stored even on the first frame, so pacing starts from the second frame.
        gnLastRunTime = gnCurrentTime;
        super.calculateFrameDuration();
    }


    public abstract void processGameEvent(GameEvent irEvent);


    public void updateGameState(){
        // process events queued before this frame; re-queued events wait for the next frame
        GameEvent lrEvent = null;
        // Only events already present are handled; events queued during processing, including
        // re-queued end-animation events, wait for the next frame.
        int lnPendingEvents = grEventQueue.size();
        while (lnPendingEvents-- > 0)
        {
            lrEvent = grEventQueue.poll();
            if (lrEvent == null) break;
            else {
                // Built-in event types go to their own handlers; any other type goes to the
                // subclass's processGameEvent.
                if (lrEvent instanceof TouchGameEventDown)
                {processTouchEventDown((TouchGameEventDown)lrEvent);}
                else if (lrEvent instanceof TouchGameEventUp)
                {processTouchEventUp((TouchGameEventUp)lrEvent);}
                else if (lrEvent instanceof EndAnimationEvent)
                {processEndAnimEvent((EndAnimationEvent)lrEvent);}
                else if (lrEvent instanceof TrashCleanedEvent)
                {trashCleanedEvent((TrashCleanedEvent) lrEvent,((TrashCleanedEvent)lrEvent).grDrawable);}
                else if (lrEvent instanceof BackPressedEvent)
                {processBackPressedEvent((BackPressedEvent)lrEvent);}
                else
                    processGameEvent(lrEvent);
            }
        }

        //update state of all drawables
        DrawableObject lrDrawable;
        // Every drawable is updated with the same frame duration, whether visible or not.
        for (gnDrawableKey = grDrawables.firstKey(); gnDrawableKey != null;
             gnDrawableKey = grDrawables.higherKey(gnDrawableKey))
        {
            lrDrawable = grDrawables.get(gnDrawableKey);
            lrDrawable.updateState(gnLastFrameDuration);
        }

    }

    /**
     * Draws all visible drawables
     *
     * @param canvas
     */
    public void doDraw(Canvas canvas) {
        DrawableObject lrDrawable;
        // Ascending key order paints lower positions first; the next key is looked up before the
        // current drawable draws.
        gnDrawableKey = grDrawables.firstKey();
        while (gnDrawableKey != null)
        {
            lrDrawable = grDrawables.get(gnDrawableKey);
            gnDrawableKey = grDrawables.higherKey(gnDrawableKey);
            if (lrDrawable.gbVisible && canvas != null) {
                lrDrawable.doDraw(canvas);
            }
            // nothing to draw on without a canvas
            if (canvas == null) break;
        }

    }

    /**
     * Power saving comes back only when no process is registered; pending events switch it off
     * again at the start of the next frame.
     */
    private void evaluatePowerSavingMode(){
        if (!gbPowerSavingMode && grProcessList.size() == 0 ){
            gbPowerSavingMode = true;
        }
    }

    /**
     * The touch is only queued here and is hit-tested on this thread during the next frame.
     */
    public boolean onTouchEventDown(float inX, float inY) {
        grEventQueue.add(new TouchGameEventDown(inX, inY));
        return true;
    }

    public boolean onTouchEventUp(float inX, float inY, float inX2, float inY2, float inVelocityX,
                                   float inVelocityY ) {
        grEventQueue.add(new TouchGameEventUp(inX, inY, inX2, inY2, inVelocityX, inVelocityY ));
        return true;
    }

    public void onEndAnimationEvent(DrawableObject irDrawable, long inEventDelay){
        grEventQueue.add(new EndAnimationEvent(irDrawable, inEventDelay));
    }

    public void onBackPressedEvent(){
        grEventQueue.add(new BackPressedEvent());
    }

    /**
     * Actions other than ACTION_DOWN and ACTION_UP are ignored.
     */
    public void addTouchEventListener(int inTouchAction, DrawableObject irListener){
        switch (inTouchAction){
            case MotionEvent.ACTION_DOWN:
                if (grTouchDownListeners == null)
                    grTouchDownListeners = new ArrayList<DrawableObject>();
                grTouchDownListeners.add(irListener);
                break;
            case MotionEvent.ACTION_UP:
                if (grTouchUpListeners == null)
                    grTouchUpListeners = new ArrayList<DrawableObject>();
                grTouchUpListeners.add(irListener);
                break;
            default:
                break;
        }
    }

    // load sound and return its id
    public int loadSound(String isName, int inPlayerType) {
        // Finds the sound by name among the app package's raw resources.
        int lnID = grContext.getResources().getIdentifier(isName,"raw",gsAppPackage);
        return  grSoundPoolContainer.loadSound(lnID, inPlayerType);
    }
    public int loadSound(String isName) {
        return  loadSound(isName, SoundPoolContainer.playerType_soundPool);
    }


    /**
     * Returns the bitmap cached under that name, decoding the drawable resource of that name only
     * on the first request.
     */
    public Bitmap decodeBitmap(String isName, boolean ibPersistent){

        Bitmap lrBitmap = grBitmaps.get(isName);
        if (lrBitmap == null){
            int lnResID = grContext.getResources().getIdentifier(isName, "drawable", gsAppPackage);
            lrBitmap = BitmapFactory.decodeResource(grResources, lnResID);
            grBitmaps.put(isName, lrBitmap);
        }

        return lrBitmap;
    }

    /**
     * The position key sets draw order; a drawable put at an occupied position replaces the old
     * one in grDrawables, while grDrawableMap is keyed by ID.
     */
    public void addDrawableObject(int inPos, DrawableObject irItem){
        grDrawables.put(inPos, irItem);
        grDrawableMap.put(irItem.gsID, irItem);

        // onTouchType_Both registers in both lists, which processTouchEventDown relies on to
        // remember the target for the up event.
        switch (irItem.gnOnTouchType){
            case suParams.onTouchType_Down:
                addTouchEventListener(MotionEvent.ACTION_DOWN, irItem);
                break;
            case suParams.onTouchType_Up:
                addTouchEventListener(MotionEvent.ACTION_UP, irItem);
                break;
            case suParams.onTouchType_Both:
                addTouchEventListener(MotionEvent.ACTION_UP, irItem);
                addTouchEventListener(MotionEvent.ACTION_DOWN, irItem);
                break;
            default:
                break;
        }
    }

    /**
     * Sleeps for the given milliseconds; an interruption is printed rather than propagated.
     */
    public void sleepEx(Long inMilis){
        try {
            sleep(inMilis, 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    // drawables marked as never destroy survive releaseMemory
    protected boolean canDestroyDrawable(DrawableObject irDrawable){
        return !irDrawable.gbNeverDestroy;
    }

    /**
     * With releaseAll true, every drawable is discarded; otherwise drawables marked gbNeverDestroy
     * are kept and their bitmaps are staged in grBitmapsToCopy.
     */
    public void releaseMemory(boolean releaseAll) {
        Log.d(TAG, "releaseMemory start");
        // Remove old objects
        grDrawableMap.clear();
        grBitmapsToCopy.clear();

        // Process all Drawables
        DrawableObject lrDrawable;
        // Removing the current key inside this loop works because higherKey looks up by key value,
        // not through an iterator.
        for (gnDrawableKey = grDrawables.firstKey(); gnDrawableKey != null;
             gnDrawableKey = grDrawables.higherKey(gnDrawableKey))
        {
            lrDrawable = grDrawables.get(gnDrawableKey);
            if (releaseAll || canDestroyDrawable(lrDrawable))
            {   // Release all objects
                grDrawables.remove(gnDrawableKey);
                Log.d(TAG, "releaseMemory removing bitmap: " + lrDrawable.gsID);
            } else { // Save only marked ones

                // grDrawableMap was cleared above, so afterwards it holds only the kept drawables.
                grDrawableMap.put(lrDrawable.gsID, lrDrawable);
                // add all bitmaps to be copied
                if(lrDrawable instanceof DOBitmap){
                    grBitmapsToCopy.put(((DOBitmap) lrDrawable).gsBmpName, ((DOBitmap) lrDrawable).grBitmap);
                }else if (lrDrawable instanceof DOStaticBitmap ){
                    grBitmapsToCopy.put(((DOStaticBitmap) lrDrawable).gsBmpName, ((DOStaticBitmap) lrDrawable).grBitmap);
                }else if(lrDrawable instanceof DOMultiDrawable){
                    DOMultiDrawable lrMulti = (DOMultiDrawable) lrDrawable;
                    for (DOSimpleDrawable lrItem : lrMulti.grBitmapList){
                        grBitmapsToCopy.put(lrItem.gsBmpName, lrItem.grBitmap);
                    }
                }

            }
        } //end loop through drawables

        // Release all bitmaps.
        grBitmaps.clear();


        grTochedDownItem = null;

        // stop all sounds
        if (grSoundPoolContainer != null)
        {
            grSoundPoolContainer.stopAll();
            // The container is dropped; onStop checks for null before using it.
            grSoundPoolContainer = null;
        }

        System.gc();
    }


    public void saveState(Bundle orBundle) {
        orBundle.putInt("activeThreadID", getThreadID());

    }

    /**
     * Reads the other thread's grBitmapsToCopy, which only releaseMemory fills, so that thread's
     * releaseMemory must run first; a null argument copies nothing.
     */
    public void copyDataFrom(DrawThread irOtherThread)
    {
       if(irOtherThread != null) {

            for (String lsKey : irOtherThread.grBitmapsToCopy.keySet())
            {
                grBitmaps.put(lsKey, irOtherThread.grBitmapsToCopy.get(lsKey));
            }
        }
    }


    /**
     * Registering any process turns off power saving until every started process has finished and
     * a frame ends.
     */
    public void processStarted(int inProcessID){
        grProcessList.put(inProcessID, null);
        gbPowerSavingMode = false;
    }

    /**
     * Removing an ID that was never started has no effect.
     */
    public void processFinished(int inProcessID){
        grProcessList.remove(inProcessID);
    }

    public void setDrawableEnable(String isID, boolean ibEnable){
        DrawableObject lrItem = grDrawableMap.get(isID);
        if (lrItem != null)
            lrItem.gbEnabled = ibEnable;
    }

    public void setDrawableVisible(String isID, boolean ibVisible){
        DrawableObject lrItem = grDrawableMap.get(isID);
        if (lrItem != null)
            lrItem.gbVisible = ibVisible;
    }

    /**
     * Only visible drawables change; hidden ones keep their enabled state.
     */
    public void setAllDrawableEnable(boolean ibEnable){
        DrawableObject lrDrawable;
        for (Integer lnKey = grDrawables.firstKey(); lnKey != null;
             lnKey = grDrawables.higherKey(lnKey))
        {
            lrDrawable = grDrawables.get(lnKey);
            if (lrDrawable.gbVisible)
                lrDrawable.gbEnabled = ibEnable;
        }
    }

    /**
     * Missing IDs are logged as warnings rather than thrown.
     */
    public void hideDrawable(String isID){
        DrawableObject lrItem = grDrawableMap.get(isID);
        if (lrItem != null)
            lrItem.hide();
        else
            Log.w(TAG, "hideDrawable, drawable "+ isID + " not found!");
    }

    public void showDrawable(String isID){
        DrawableObject lrItem = grDrawableMap.get(isID);
        if (lrItem != null)
            lrItem.show();
        else
            Log.w(TAG, "showDrawable, drawable "+ isID + " not found!");
    }

    /**
     * Sets the fields directly instead of calling hide(), and leaves drawables that are already
     * hidden untouched.
     */
    public void hideAllDrawables(){
        DrawableObject lrDrawable;
        for (Integer lnKey = grDrawables.firstKey(); lnKey != null;
             lnKey = grDrawables.higherKey(lnKey))
        {
            lrDrawable = grDrawables.get(lnKey);
            if (lrDrawable.gbVisible){
                lrDrawable.gbVisible = false;
                lrDrawable.gbEnabled = false;
            }
        }
    }

}
