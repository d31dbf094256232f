/*
 * Checks the options screen. It is opened from a level with its button or the back key, or from
 * the menu. The night setting and the music volume must be saved and applied on return. The
 * automatic setting must follow sunrise and sunset at the device's place. Leaving or ending
 * options must end its players and threads. One test changes the default time zone, so stop
 * restores it after each test as well as stopping the Device.
 */
package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;

import com.solletia.ecotales.forest.Device;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class OptionsTest {
    /**
     * Not final: the sunrise test replaces both with a fresh Device and Play for its second
     * launch.
     */
    private Device device = new Device();
    private Play play = new Play(device);
    /**
     * Taken when the test object is built, before any test changes the zone, so stop can put it
     * back.
     */
    private final TimeZone grTimeZone = TimeZone.getDefault();

    @After
    public void stop() {
        device.stop();
        TimeZone.setDefault(grTimeZone);
    }

    private void tapAndSettle(String id) {
        play.tapItem(id);
        device.run(300);
    }

    private MediaPlayer music() {
        return (MediaPlayer) Play.field(device.gameView(), "grBackgroundMusic");
    }

    @Test
    public void nightAndAVolumeSetInALevelApplyWhenOptionsClose() {
        play.toBeaverDam();
        assertTrue(play.shown("background_sky_day"));
        tapAndSettle("btn_options");
        assertTrue(device.waitFor("options", 20000));
        assertTrue(device.waitUntil(() -> play.shown("btn_auto_checked"), 5000));
        // The music must be stopped while options is open over the level.
        assertFalse(music().isPlaying());

        tapAndSettle("btn_night");
        assertTrue(play.shown("btn_night_checked") && !play.shown("btn_auto_checked"));
        // The default of 2 makes a missing value fail; only a saved 1 for night passes.
        assertEquals(1, Play.settings().getInt("dayTimeSett", 2));

        Rect lrSlider = play.item("slider_music").grTouchAreaCanvas;
        // A drag of 300 pixels to the right from the slider's centre must raise the saved music
        // volume above 60, with 30 read when nothing is saved.
        device.fling(lrSlider.centerX(), lrSlider.centerY(), lrSlider.centerX() + 300, lrSlider.centerY());
        device.run(300);
        assertTrue(Play.settings().getInt("volumeMusic", 30) > 60);

        tapAndSettle("btn_close");
        assertTrue(device.waitFor("beaver_dam", 10000));
        assertTrue(device.waitUntil(() -> play.shown("background_sky_night"), 5000));
        assertFalse(play.shown("background_sky_day"));
        // A day-time value of 1 goes with the night sky shown after closing, and the music must
        // play again.
        assertEquals(1, Play.settings().getInt("dayTimeValue", 0));
        assertTrue(music().isPlaying());
    }

    /** Starts in a time zone whose local time is inHour, at the equator in the middle of that zone. */
    private void startAt(int inHour) {
        int lnUtcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a whole-hour offset that turns the current UTC hour into inHour. With UTC hour 20
        // and inHour 0: (0 - 20 + 36) % 24 = 16, and 16 - 12 = 4, so 20 + 4 = 24 is local 0. The +
        // 36 keeps the operand of % positive, and the results lie from -12 to +11.
        int lnOffset = ((inHour - lnUtcHour + 36) % 24) - 12;
        // %+03d always gives a sign and two digits, so an offset of 4 becomes GMT+04:00 and -5
        // becomes GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", lnOffset)));
        Location lrLocation = new Location(LocationManager.NETWORK_PROVIDER);
        lrLocation.setLatitude(0);
        // Each hour of offset equals 15 degrees of longitude, so the place lies in the zone's
        // middle with solar noon near 12:00; at latitude 0 the sun should then rise near 6:00 and
        // set near 18:00.
        lrLocation.setLongitude(15 * lnOffset);
        LocationManager lrManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The network provider's last known location is set before start, so it is in place when
        // the app launches.
        shadowOf(lrManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lrLocation);
        device.start();
        assertTrue(device.waitFor("menu", 20000));
    }

    @Test
    public void autoFollowsSunriseAndSunsetWhereTheDeviceIs() {
        Play.settings().edit().putInt("dayTimeValue", 0).commit();
        startAt(0);
        assertTrue(device.waitUntil(() -> play.shown("background_sky_night"), 10000));
        assertEquals(1, Play.settings().getInt("dayTimeValue", 0));
        // Sunrise and sunset are expected as minutes of the local day, 360 and 1080, within 30
        // minutes each.
        assertEquals(6 * 60, Play.settings().getInt("sunrise", 0), 30);
        assertEquals(18 * 60, Play.settings().getInt("sunset", 0), 30);
        // Stopped by hand because a second Device is launched in this test; the @After stop ends
        // the second one.
        device.stop();

        device = new Device();
        play = new Play(device);
        // clear drops the first run's saved sunrise and sunset, and the saved night value must
        // turn to day at local noon.
        Play.settings().edit().clear().putInt("dayTimeValue", 1).commit();
        startAt(12);
        assertTrue(device.waitUntil(() -> play.shown("background_sky_day"), 10000));
        assertEquals(0, Play.settings().getInt("dayTimeValue", 1));
    }

    @Test
    public void aLevelPausedUnderOptionsEndsWhenStoppedWithoutAResume() throws InterruptedException {
        play.toBeaverDam();
        device.back();
        assertTrue(device.waitFor("options", 20000));
        // The paused level is held as grLoadingThread while options is active; onStop without a
        // resume must still end it within the 5 s join.
        GameDrawThread lrLevel = device.gameView().grLoadingThread;
        assertTrue(lrLevel.gbPaused);
        lrLevel.onStop();
        lrLevel.join(5000);
        assertFalse(lrLevel.isAlive());
    }

    @Test
    public void backKeyAndMainMenuButtonLeaveOptions() {
        play.toBeaverDam();
        device.back();
        assertTrue(device.waitFor("options", 20000));
        // Half a second lets options settle before the back key, which must lead back to the
        // level.
        device.run(500);
        device.back();
        assertTrue(device.waitFor("beaver_dam", 10000));

        tapAndSettle("btn_options");
        assertTrue(device.waitFor("options", 20000));
        ScrOptions lrOptions = device.gameView().grOptionsThread;
        device.run(500);
        tapAndSettle("btn_mainmenu");
        assertTrue(device.waitFor("menu", 20000));
        assertTrue(device.waitUntil(() -> !lrOptions.isAlive(), 5000));
        // After leaving for the main menu, each of the four players the options screen held must
        // have reached END, that is, been released.
        for (String lsPlayer : new String[] {"grMusicDay", "grMusicNight", "grMusicAmbient", "grMusicSounds"}) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) Play.field(lrOptions, lsPlayer)).getState());
        }

        tapAndSettle("menu_options");
        assertTrue(device.waitFor("options", 20000));
        assertTrue(device.waitUntil(() -> play.shown("btn_auto_checked"), 5000));
        // When options is opened from the menu it shows no main-menu button. Back returns to the
        // menu, and back at the menu finishes the activity.
        assertFalse(play.shown("btn_mainmenu"));
        device.back();
        assertTrue(device.waitFor("menu", 10000));
        device.run(500);
        device.back();
        assertTrue(device.activity.isFinishing());
    }
}
