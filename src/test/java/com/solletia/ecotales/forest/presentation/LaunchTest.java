/*
 * Checks the launch. The first draw thread must be the splash, day or night by the saved day-time
 * value, and the menu must then follow with its background music playing. Drawn with native
 * graphics, the menu's play button must show its fill colour and dark letters. Every test goes
 * through Device, and the @After stop takes the surface away after each one.
 */
package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;

import com.solletia.ecotales.forest.Device;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class LaunchTest {
    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    private GameDrawThread launchAndGetSplash() {
        device.start();
        GameDrawThread lrSplash = device.gameView().grActiveThread;
        assertEquals(GameDrawThread.class, lrSplash.getClass());
        // The splash's id may still be null right after start, so waitUntil runs the main looper
        // in 10 ms steps until it is set or 20 s of real time pass.
        assertTrue(device.waitUntil(() -> lrSplash.gsThreadID != null, 20000));
        return lrSplash;
    }

    @Test
    public void splashThenMenuWithMusic() throws Exception {
        GameDrawThread lrSplash = launchAndGetSplash();
        assertEquals("splash_day", lrSplash.gsThreadID);
        assertTrue(device.waitFor("menu", 20000));
        assertTrue(device.gameView().grActiveThread instanceof ScrMenu);

        // grBackgroundMusic is private in GameView, so reflection opens it to check that the menu
        // is playing it.
        Field lrMusic = GameView.class.getDeclaredField("grBackgroundMusic");
        lrMusic.setAccessible(true);
        assertTrue(((MediaPlayer) lrMusic.get(device.gameView())).isPlaying());
    }

    @Test
    public void nightSplashWhenTheSavedDayTimeIsNight() {
        // commit writes the value before Device.start builds the activity, so a saved 1 is in
        // place at launch and must select the night splash.
        RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE)
                .edit().putInt("dayTimeValue", 1).commit();
        assertEquals("splash_night", launchAndGetSplash().gsThreadID);
    }

    /** Drawn for real: the play button is its solid placeholder with its word written on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuButtonShowsItsPlaceholderAndWord() {
        device.start();
        assertTrue(device.waitFor("menu", 20000));
        device.run(500);
        Rect lrPlay = new Play(device).item("menu_play").grDstRectCanvas;
        int lnButton = 0;
        int lnWord = 0;
        // The pixels are counted while holding grHolder's monitor, so a frame drawn under that
        // lock cannot change the bitmap during the count.
        synchronized (device.gameView().grHolder) {
            Bitmap lrScreen = ((Device.Holder) device.gameView().getHolder()).bitmap;
            for (int x = lrPlay.left; x < lrPlay.right; x++) {
                for (int y = lrPlay.top; y < lrPlay.bottom; y++) {
                    int lnPixel = lrScreen.getPixel(x, y);
                    // Only pixels of exactly 0xFFFFD166 count as the button's fill, while pixels
                    // whose red and green are both under 100 count as the word's letters.
                    lnButton += lnPixel == 0xFFFFD166 ? 1 : 0;
                    lnWord += Color.red(lnPixel) < 100 && Color.green(lnPixel) < 100 ? 1 : 0;
                }
            }
        }
        // More than half the button's rectangle must be fill: for a 200 by 80 button that is over
        // 8000 of its 16000 pixels.
        assertTrue(lnButton > lrPlay.width() * lrPlay.height() / 2);
        assertTrue(lnWord > 100);
    }
}
