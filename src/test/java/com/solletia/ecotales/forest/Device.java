package com.solletia.ecotales.forest;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingServiceStandIn;
import com.solletia.ecotales.forest.presentation.GameView;
import com.solletia.ecotales.forest.presentation.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part for MainActivity run in Robolectric: a 1365x768 screen (half the 2730x1536
 * scene) whose surface hands out a canvas, the main looper run in step with real time, touches
 * and the back key, the Play Store's billing service (the unpaid stand-in from stubs/), the raw
 * sounds made known to the media player, and the app's log on standard output.
 * Tests that use it run with {@code @Config(shadows = Device.Screen.class)}.
 */
public class Device {
    public static final int WIDTH = 1365;
    public static final int HEIGHT = 768;
    /**
     * Each pass of run sleeps this long before it advances the looper, so waitFor and waitUntil
     * check their condition about every 10 ms.
     */
    private static final long STEP_MS = 10;
    /**
     * Shortest gap between two canvases from lockCanvas: 16 ms gives about 60 frames a second.
     */
    private static final long FRAME_MS = 16;

    public final BillingServiceStandIn billing = new BillingServiceStandIn();
    public MainActivity activity;
    private long looperTime = System.currentTimeMillis(); // the real time up to which the main looper has run

    /** The surface of a GameView: its holder hands out a canvas over one bitmap of the screen's size. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        /**
         * One holder for each shadowed view, so every getHolder call returns the same callbacks
         * and bitmap; showSurface reaches the GameView's callbacks through it.
         */
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    public static class Holder implements SurfaceHolder {
        public final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        private final List<Callback> callbacks = new ArrayList<>();
        /**
         * Held from lockCanvas to unlockCanvasAndPost, so only one thread draws into the bitmap at
         * a time. A ReentrantLock must be unlocked by the thread that locked it; an unlock from
         * any other thread throws IllegalMonitorStateException.
         */
        private final ReentrantLock lock = new ReentrantLock();
        private long lastFrame;

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return lockCanvas(null); }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
        @Override public Surface getSurface() { return null; }

        /** Hands out the canvas at the display's refresh rate, as a device's surface does. */
        @Override
        public Canvas lockCanvas(Rect dirty) {
            lock.lock();
            // Example: the last frame was at 1000 ms and it is now 1010, so the wait is 6 ms. A
            // thread that took longer than 16 ms since its last frame gets no wait.
            long wait = lastFrame + FRAME_MS - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the drawing thread can see it and stop;
                    // the canvas is still handed out.
                    Thread.currentThread().interrupt();
                }
            }
            lastFrame = System.currentTimeMillis();
            // Every canvas draws into the same bitmap, so a frame stays there until the next one
            // draws over it, and tests read it afterwards.
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lock.unlock();
        }
    }

    /** Launches MainActivity as a device does, unpaid, with the surface created and sized. */
    public Device start() {
        ShadowLog.stream = System.out;
        // A bind with this intent is answered with the billing object, so buying runs without the
        // Play Store.
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billingIntent, new ComponentName("com.android.vending", "InAppBillingService"), billing);
        // Every raw resource is registered as a 60000 ms clip with no preparation delay.
        // ShadowMediaPlayer rejects a data source it has no media info for.
        for (Field sound : R.raw.class.getFields()) {
            try {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + sound.getInt(null)),
                        new ShadowMediaPlayer.MediaInfo(60000, 0));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // setup() creates, starts and resumes the activity. The GameView may appear only after
        // posted work runs, so the looper is stepped until it does. This loop has no time-out.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (gameView() == null) {
            run(STEP_MS);
        }
        showSurface();
        return this;
    }

    /** The display creates the game's surface and gives it the screen's size. */
    public void showSurface() {
        Holder holder = (Holder) gameView().getHolder();
        // The loop walks a copy, so a callback that adds or removes callbacks does not break it
        // with a ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
            callback.surfaceCreated(holder);
            // surfaceChanged follows surfaceCreated at once, with the full screen size, as on a
            // device.
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
    }

    /** The display takes the surface away, as when the app leaves the screen. */
    public void hideSurface() {
        Holder holder = (Holder) gameView().getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
            callback.surfaceDestroyed(holder);
        }
    }

    /** Ends the run: the surface goes away, which stops the game's threads. */
    public void stop() {
        // The surface is taken away only if the view was ever attached. The final step lets the
        // work posted from surfaceDestroyed run.
        if (gameView() != null) {
            hideSurface();
        }
        run(STEP_MS);
    }

    public GameView gameView() {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first GameView found, or null while none is attached.
     */
    private static GameView find(View view) {
        if (view instanceof GameView) {
            return (GameView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GameView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The active screen's name (its screen element's name), or "(none)". */
    public String screen() {
        GameView view = gameView();
        // The name is null until the first screen thread exists and has set its id.
        if (view == null || view.grActiveThread == null || view.grActiveThread.gsThreadID == null) {
            return "(none)";
        }
        return view.grActiveThread.gsThreadID;
    }

    /** Runs the main looper for ms of real time, its clock kept in step with the real one. */
    public void run(long ms) {
        // Always sleeps at least once, so run(0) still moves on about 10 ms. Each pass idles the
        // looper for the real time since the last pass, e.g. looperTime 1000 and now 1012 gives 12
        // ms. Time spent between calls is made up on the next pass.
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the run early with the flag still set.
                return;
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - looperTime));
            looperTime = now;
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the named screen is active; false when it is not within the time-out. */
    public boolean waitFor(String screenName, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // Checked before any step, so a screen that is already active returns true at once. The
        // last step can overrun the time-out by one step.
        while (!screenName.equals(screen())) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(STEP_MS);
        }
        return true;
    }

    /** Runs until the condition holds; false when it does not within the time-out. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(STEP_MS);
        }
        return true;
    }

    public void tap(float x, float y) {
        // Down and up share one down time, so they form one gesture, held for 100 ms of looper
        // time.
        long time = SystemClock.uptimeMillis();
        touch(time, MotionEvent.ACTION_DOWN, x, y);
        run(100);
        touch(time, MotionEvent.ACTION_UP, x, y);
    }

    public void fling(float x1, float y1, float x2, float y2) {
        long time = SystemClock.uptimeMillis();
        touch(time, MotionEvent.ACTION_DOWN, x1, y1);
        // Five moves 20 ms apart, evenly spaced. From x 100 to x 600 the moves land at 200, 300,
        // 400, 500 and 600, and the up is at 600.
        for (int i = 1; i <= 5; i++) {
            run(20);
            touch(time, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(time, MotionEvent.ACTION_UP, x2, y2);
    }

    public void touch(long downTime, int action, float x, float y) {
        // Down time from the gesture, event time now, no meta state. The event goes back to the
        // pool after dispatch, so the view must not keep it.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        gameView().dispatchTouchEvent(event);
        event.recycle();
    }

    public void back() {
        // Down and then up, as one key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
