package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;

import com.solletia.ecotales.forest.Device;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        assertTrue(device.waitUntil(() -> lrSplash.gsThreadID != null, 20000));
        return lrSplash;
    }

    @Test
    public void splashThenMenuWithMusic() throws Exception {
        GameDrawThread lrSplash = launchAndGetSplash();
        assertEquals("splash_day", lrSplash.gsThreadID);
        assertTrue(device.waitFor("menu", 20000));
        assertTrue(device.gameView().grActiveThread instanceof ScrMenu);

        Field lrMusic = GameView.class.getDeclaredField("grBackgroundMusic");
        lrMusic.setAccessible(true);
        assertTrue(((MediaPlayer) lrMusic.get(device.gameView())).isPlaying());
    }

    @Test
    public void nightSplashWhenTheSavedDayTimeIsNight() {
        RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE)
                .edit().putInt("dayTimeValue", 1).commit();
        assertEquals("splash_night", launchAndGetSplash().gsThreadID);
    }
}
