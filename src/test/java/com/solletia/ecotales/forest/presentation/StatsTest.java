/*
 * Checks the stats screen: the table of times, scores and bonuses for the five levels, the saved
 * best score, sharing the score as an image, and the close and restart buttons. Tests reach the
 * screen by playing through Play, either with the full version bought or up to the forest preview,
 * and then open stats from a button. The table counts its rows up over several frames, so each
 * test waits in tableFilled for the screen's private gbFinished flag before reading any text. Game
 * state is read while holding the game view's grHolder lock.
 */
package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solletia.ecotales.forest.Device;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class StatsTest {
    private final Device device = new Device();
    private final Play play = new Play(device);

    @After
    public void stop() {
        device.stop();
    }

    /**
     * Reads the private gsValue of a text item on the active screen.
     */
    private String text(String isID) {
        return (String) Play.field(play.item(isID), "gsValue");
    }

    private void openStats(String isButton) {
        play.tapItem(isButton);
        assertTrue(device.waitFor("stats", 20000));
    }

    /** Waits until the table has counted up to its end. */
    private void tableFilled() {
        assertTrue(device.waitUntil(() -> {
            synchronized (device.gameView().grHolder) { // between two frames
                // gbFinished is private to the stats screen's thread, so it is read by reflection.
                return (Boolean) Play.field(device.gameView().grActiveThread, "gbFinished");
            }
        }, 10000));
    }

    @Test
    public void statsOfTheCleanedWaterfallAddUpAndTheBestScoreIsSaved() throws Exception {
        // Five levels are cleaned in turn; the stats button stays in its disabled form until the
        // waterfall is clean.
        play.toForestBought();
        play.cleanAndTurnTo("cave");
        play.cleanAndTurnTo("waterfall");
        assertTrue(play.shown("btn_stats_disabled"));
        play.cleanAllTrash("btn_stats_anim");
        assertFalse(play.shown("btn_stats_disabled"));
        assertTrue(device.waitUntil(() -> play.shown("fox_f0"), 10000));
        // Tapping the fox swaps fox_f0 for fox_f1 before the stats are opened.
        play.tapItem("fox_f0");
        assertTrue(device.waitUntil(() -> play.shown("fox_f1") && !play.shown("fox_f0"), 5000));

        openStats("btn_stats_anim");
        // one frame longer than the rows' counting: the later rows jump to their end, with their time
        assertTrue(device.waitUntil(() -> (Long) Play.field(device.gameView().grActiveThread, "gnDuration") > 0, 5000));
        synchronized (device.gameView().grHolder) {
            // Sleeping inside the synchronized block keeps the game from drawing for 3.5 s.
            Thread.sleep(3500);
        }
        tableFilled();
        int lnTotal = 0;
        for (String lsLevel : new String[] {"beaverdam", "meadow", "forest", "cave", "waterfall"}) {
            // Each level must show a time as two digits, a colon and two digits, and a score of
            // exactly 1000.
            assertTrue(text("txt_" + lsLevel + "_time").matches("\\d\\d:\\d\\d"));
            assertEquals("1000", text("txt_" + lsLevel + "_score"));
            // The total adds each level's 1000 to its bonus. The same sum must appear as this
            // game's score, as the best score and in the saved bestScore setting.
            lnTotal += 1000 + Integer.parseInt(text("txt_" + lsLevel + "_bonus"));
        }
        assertEquals(String.valueOf(lnTotal), text("txt_your_score"));
        assertEquals(String.valueOf(lnTotal), text("txt_best_score"));
        assertEquals(lnTotal, Play.settings().getInt("bestScore", 0));
    }

    @Test
    public void bonusRewardsQuickCleaning() throws Exception {
        play.toForestPreview();
        openStats("btn_stats");
        tableFilled();
        ScrStats lrStats = (ScrStats) device.gameView().grActiveThread;
        // calculateBonus takes the level's time and its number of trash, which is 20 here.
        Method lrBonus = ScrStats.class.getDeclaredMethod("calculateBonus", float.class, int.class);
        lrBonus.setAccessible(true);

        lrStats.gbChildMode = true;  // a third of a second a trash is free
        // In child mode, 6.5 s earns the full 10000. At 600 s, the free 6 s plus half a second are
        // taken off and the rest divided by 1.5: 10000 / (594.5 / 1.5) = 10000 / 396.33, which
        // rounds to 25.
        assertEquals(10000, lrBonus.invoke(lrStats, 6.5f, 20));
        assertEquals(Math.round(10000 / ((600f - 6 + 0.5f) / 1.5f)), lrBonus.invoke(lrStats, 600f, 20));
        lrStats.gbChildMode = false; // a second a trash is free
        // In normal mode, 19.5 s earns the full 10000. At 30 s, the bonus is 10000 / (11.5 / 1.5)
        // = 10000 / 7.67, which rounds to 1304.
        assertEquals(10000, lrBonus.invoke(lrStats, 19.5f, 20));
        assertEquals(Math.round(10000 / ((30f - 19 + 0.5f) / 1.5f)), lrBonus.invoke(lrStats, 30f, 20));
    }

    @Test
    public void unplayedLevelsShowDashesAndTheScoreIsShared() throws Exception {
        play.toForestPreview();
        openStats("btn_stats");
        tableFilled();
        // Levels not played yet show dashes in place of their time, bonus and score.
        assertEquals("--:--", text("txt_forest_time"));
        assertEquals("----", text("txt_forest_bonus"));
        assertEquals("----", text("txt_waterfall_score"));
        int lnTotal = Integer.parseInt(text("txt_your_score"));

        // Sharing starts a chooser around an ACTION_SEND. It carries read permission on a content
        // URI whose file name holds the total score.
        play.tapItem("btn_share");
        assertTrue(device.waitUntil(() -> shadowOf(device.activity).peekNextStartedActivity() != null, 5000));
        Intent lrChooser = shadowOf(device.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, lrChooser.getAction());
        Intent lrSend = lrChooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, lrSend.getAction());
        assertTrue((lrSend.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri lrUri = lrSend.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.solletia.ecotales.forest.imageprovider/img/score_" + lnTotal + ".jpg", lrUri.toString());

        ContentResolver lrResolver = device.activity.getContentResolver();
        // The provider serves the image as JPEG; 0xFF 0xD8 are the first two bytes of every JPEG
        // file.
        assertEquals("image/jpeg", lrResolver.getType(lrUri));
        try (InputStream lrIn = lrResolver.openInputStream(lrUri)) {
            assertEquals(0xFF, lrIn.read());
            assertEquals(0xD8, lrIn.read());
        }
        // Asked for all columns, the row gives a positive size and orientation 0. Asked for name
        // and size only, it names the file score.jpg, not score_ with the total.
        try (Cursor lrRow = lrResolver.query(lrUri, null, null, null, null)) {
            assertTrue(lrRow.moveToFirst());
            assertTrue(lrRow.getLong(lrRow.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)) > 0);
            assertEquals(0, lrRow.getInt(lrRow.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)));
        }
        try (Cursor lrRow = lrResolver.query(lrUri, new String[] {MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE}, null, null, null)) {
            assertTrue(lrRow.moveToFirst());
            assertEquals("score.jpg", lrRow.getString(0));
            assertTrue(lrRow.getLong(1) > 0);
        }
        // A path outside img under the same authority must throw FileNotFoundException.
        try {
            lrResolver.openInputStream(Uri.parse("content://com.solletia.ecotales.forest.imageprovider/files/score.jpg"));
            assertTrue("an unknown path is refused", false);
        } catch (FileNotFoundException e) {
            // refused
        }

        play.tapItem("btn_mainmenu");
        assertTrue(device.waitFor("menu", 20000));
    }

    @Test
    public void closeReturnsToThePausedScreenAndRestartBeginsAgain() {
        play.toForestPreview();
        openStats("btn_stats");
        tableFilled();
        play.tapItem("btn_close");
        // Close returns to the screen the stats were opened from.
        assertTrue(device.waitFor("forest_preview", 10000));

        device.run(500);
        openStats("btn_stats");
        tableFilled();
        // Restart goes back to the first level with all ten pieces of trash and a score of zero.
        play.tapItem("btn_restart");
        play.arrive("beaver_dam");
        assertTrue(device.waitUntil(() -> play.trash().size() == 10, 10000));
        assertEquals("0", play.score());
    }
}
