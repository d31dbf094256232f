/*
 * Plays the beaver dam and the meadow through Play on the simulated Device. It covers cleaning in
 * child mode, trash flung at the cans in normal mode and the weighted choice of trash areas. It
 * also covers the first and last frames of an animation, the trash count per difficulty and the
 * resume after the surface goes and comes back. Settings are written before play() so that the
 * level starts with them. Steps that touch the level's objects directly hold the view's holder
 * monitor, as their comments say.
 */
package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;

import com.solletia.ecotales.forest.Device;
import com.solletia.ecotales.forest.engine.DOSimpleAnimation;
import com.solletia.ecotales.forest.engine.DrawThread;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class LevelTest {
    private final Device device = new Device();
    private final Play play = new Play(device);
    private String gsCan; // the side of the can that a throw aims at

    @After
    public void stop() {
        device.stop();
    }

    private void play() {
        play.toBeaverDam();
    }

    private String score() {
        return play.score();
    }

    private boolean shown(String id) {
        return play.shown(id);
    }

    /**
     * Valid only while a level is the active draw thread; during the menu or options the cast
     * fails.
     */
    private AnimalsDrawThread level() {
        return (AnimalsDrawThread) device.gameView().grActiveThread;
    }

    @Test
    public void childModeCleansTheBeaverDamAndTurnsToTheMeadow() {
        play();
        assertEquals(10, play.trash().size());
        play.cleanAllTrash("pageturn_on_anim");
        assertEquals("1000", score());
        assertTrue(level().grHiddenAnimals.isEmpty());
        play.react("beaver_ski", "beaver_ski_pos_phase3");
        // The first player of the level's sound container is taken before the page turns, so its
        // state can still be checked once the meadow is active.
        MediaPlayer lrAmbient = ((List<MediaPlayer>) Play.field(level().grSoundPoolContainer, "grMediaPlayers")).get(0);

        play.tapItem("pageturn_on_anim");
        assertTrue(device.waitFor("meadow", 20000));
        assertEquals("1000", score());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lrAmbient).getState()); // the beaver dam's ambient sound is released
    }

    @Test
    public void trashAreasKeepTheirWeightsWhenTheScreenIsMeasuredAgain() {
        play();
        synchronized (device.gameView().grHolder) { // between two frames
            TrashAreaManager lrAreas = level().grTrashAreasManager;
            // Only the metrics are recalculated here, not the surface; afterwards there must still
            // be two areas, and the last must be picked in proportion to its area.
            lrAreas.recalculateMetrix(); // as after a change of the surface's size
            List<TrashArea> lrList = (List<TrashArea>) Play.field(lrAreas, "grTrashAreas");
            TrashArea lrLast = lrList.get(lrList.size() - 1);
            // The expected share of the last area: with areas of 300 and 100 it is 100 / 400 =
            // 0.25, about 250 of the 1000 picks, and the tolerance of 0.1 accepts 150 to 350.
            double lnWeight = lrLast.gnArea / (double) (lrList.get(0).gnArea + lrLast.gnArea);
            int lnPicked = 0;
            for (int i = 0; i < 1000; i++) {
                lnPicked += lrAreas.getRandomArea() == lrLast ? 1 : 0;
            }
            assertEquals(2, lrList.size());
            assertEquals(lnWeight, lnPicked / 1000.0, 0.1);
        }
    }

    @Test
    public void aShownAnimationBeginsItsFirstFrameAfreshAndStopsOnItsLastOne() {
        play();
        synchronized (device.gameView().grHolder) { // between two frames
            // The checks run on a new object built from the level's hurray animation, not on the
            // object the level draws.
            DOSimpleAnimation lrHurray = new DOSimpleAnimation((DOSimpleAnimation) play.item("hurray"));
            long lnFrame = (Long) Play.field(lrHurray, "gnFrameDuration");
            lrHurray.show();
            // Half a frame passes, the animation is shown again, and another half passes: a whole
            // frame in total, yet the frame index must still be 0 because the second show restarts
            // the first frame.
            lrHurray.updateState(lnFrame / 2);
            lrHurray.show(); // shown again in the middle of its first frame
            lrHurray.updateState(lnFrame / 2);
            assertEquals(0, Play.field(lrHurray, "gnCurrentFrame"));

            lrHurray.grBitmapList.remove(1); // a single frame
            lrHurray.updateState(lnFrame);
            lrHurray.doDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
            // removeIf both finds the EndAnimationEvent posted for this object and takes it off
            // the level's queue, so the level never handles it.
            assertTrue(level().grEventQueue.removeIf(e -> e instanceof DrawThread.EndAnimationEvent
                    && ((DrawThread.EndAnimationEvent) e).grDrawable == lrHurray));
        }
    }

    @Test
    public void hardPlacesTwentyPiecesOfTrash() {
        // A difficulty of 20 is saved before the level starts, and the level must place that many
        // pieces against the 10 of the default.
        Play.settings().edit().putInt("difficultyLevel", 20).commit();
        play();
        assertEquals(20, play.trash().size());
    }

    /** In normal mode: touches a trash, the can of the other side comes in, and the trash is flung to x, y or its mirror. */
    private DOTrashObject throwTrash(float inX, float inY) {
        DOTrashObject lrItem = uncoveredTrash();
        Rect lrArea = lrItem.grTouchAreaCanvas;
        // The can comes in on the side opposite the trash. WIDTH / 2 is 682 in integer division,
        // so a trash centred at x 900 is flung toward the left can.
        gsCan = lrArea.centerX() > Device.WIDTH / 2 ? "left" : "right";
        // For the right-hand can the target x is mirrored, so 112 becomes 1365 - 112 = 1253, while
        // y stays the same.
        device.fling(lrArea.centerX(), lrArea.centerY(), gsCan.equals("left") ? inX : Device.WIDTH - inX, inY);
        return lrItem;
    }

    /** A trash whose middle no other trash covers, so that a touch there takes this one. */
    private DOTrashObject uncoveredTrash() {
        List<DOTrashObject> lrTrash = play.trash();
        for (DOTrashObject lrItem : lrTrash) {
            boolean lbCovered = false;
            for (DOTrashObject lrOther : lrTrash) {
                // A trash counts as covered when another one's touch area contains its centre, and
                // the first trash with no such neighbour is returned.
                lbCovered |= lrOther != lrItem && lrOther.grTouchAreaCanvas.contains(
                        lrItem.grTouchAreaCanvas.centerX(), lrItem.grTouchAreaCanvas.centerY());
            }
            if (!lbCovered) {
                return lrItem;
            }
        }
        throw new IllegalStateException("every trash lies under another");
    }

    @Test
    public void normalModeScoresATrashDroppedIntoTheCan() {
        // Normal mode is saved before the level starts, since the level takes its mode from the
        // settings at launch.
        Play.settings().edit().putBoolean("childMode", false).commit();
        play();
        DOTrashObject lrItem = throwTrash(112, 600);
        assertTrue(device.waitUntil(() -> shown("score_100_" + gsCan), 5000));
        assertFalse(lrItem.gbVisible);
        assertEquals("100", score());
        assertTrue(device.waitUntil(() -> !play.item("garbagecan_front_" + gsCan).gbEnabled, 5000));
    }

    @Test
    public void normalModeTrashThatMissesFallsAndTheCanLeaves() {
        Play.settings().edit().putBoolean("childMode", false).commit();
        play();
        // A fling toward the screen's middle (682, 300) must miss. The can still comes and goes,
        // but the trash stays visible, all 10 remain and the score stays 0.
        DOTrashObject lrItem = throwTrash(682, 300);
        assertTrue(device.waitUntil(() -> play.item("garbagecan_front_" + gsCan).gbVisible, 2000));
        assertTrue(device.waitUntil(() -> !play.item("garbagecan_front_" + gsCan).gbVisible, 10000));
        assertTrue(lrItem.gbVisible);
        assertEquals(10, play.trash().size());
        assertEquals("0", score());
    }

    @Test
    public void meadowMoleRocketFliesAndTheBeaverDamStaysCleaned() {
        play();
        play.cleanAllTrash("pageturn_on_anim");
        play.tapItem("pageturn_on_anim");
        play.arrive("meadow");
        play.cleanAllTrash("pageturn_on_anim");
        // 2000 only once both the beaver dam and the meadow are cleaned.
        assertEquals("2000", score());
        play.react("mole_rocket", "mole_rocket_action_pos");

        // Turning back must find the beaver dam still without trash, its builder shown, and the
        // score unchanged.
        play.tapItem("pageturn_back_on");
        assertTrue(device.waitFor("beaver_dam", 20000));
        assertTrue(device.waitUntil(() -> shown("pageturn_on"), 5000));
        assertTrue(play.trash().isEmpty());
        assertEquals("2000", score());
        assertTrue(device.waitUntil(() -> shown("beaver_builder"), 5000));
    }

    @Test
    public void theLevelResumesAsItWasWhenTheSurfaceComesBack() {
        play();
        // Each tap cleans one piece in child mode, at 100 points each: three taps leave 7 of the
        // 10 and make 300.
        for (int i = 0; i < 3; i++) {
            play.tapItem(play.trash().get(0).gsID);
            device.run(300);
        }
        List<String> lrLeft = new ArrayList<>();
        for (DOTrashObject lrItem : play.trash()) {
            lrLeft.add(lrItem.gsID);
        }
        assertEquals(7, lrLeft.size());

        // hideSurface calls surfaceDestroyed, and showSurface then calls surfaceCreated and
        // surfaceChanged on the view's callbacks. The level must come back with the same seven ids
        // and the same score.
        device.hideSurface();
        device.showSurface();
        assertTrue(device.waitFor("beaver_dam", 20000));
        assertTrue(device.waitUntil(() -> play.trash().size() == 7, 10000));
        for (DOTrashObject lrItem : play.trash()) {
            assertTrue(lrLeft.contains(lrItem.gsID));
        }
        assertEquals("300", score());
    }
}
