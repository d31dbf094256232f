/*
 * Checks the tutorial in both modes: the child mode lesson of taps, leaving it early with close,
 * and the normal mode lesson where litter must be dragged and thrown into cans. Each test starts
 * the game without setting the tutorial flag, so the menu's play opens the tutorial, and waits for
 * the hand hint. Touches reach the game through Device, either as taps and flings or as raw
 * MotionEvents built by dragAndFlick. Progress is judged by which items are shown and by the score
 * text.
 */
package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solletia.ecotales.forest.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class TutorialTest {
    private final Device device = new Device();
    private final Play play = new Play(device);

    @After
    public void stop() {
        device.stop();
    }

    private void startTutorial() {
        device.start();
        assertTrue(device.waitFor("menu", 20000));
        play.tapItem("menu_play");
        assertTrue(device.waitFor("tutorial", 20000));
        assertTrue(device.waitUntil(() -> play.shown("hand"), 5000));
    }

    @Test
    public void childModeLessonEndsAtTheBeaverDam() {
        startTutorial();
        // In child mode, a tap on litter_A is enough to move on to the beaver hint.
        play.tapItem("litter_A");
        assertTrue(device.waitUntil(() -> play.shown("hand_beaver"), 10000));
        assertTrue(play.shown("beaver_swim_pos1"));
        play.tapItem("beaver_swim_pos1");
        assertTrue(device.waitUntil(() -> play.shown("btn_ok"), 10000));
        assertTrue(play.shown("lbl_completed"));
        play.tapItem("btn_ok");
        assertTrue(device.waitFor("beaver_dam", 20000));
        // Finishing the lesson turns the saved tutorial setting off.
        assertFalse(Play.settings().getBoolean("tutorial", true));
    }

    @Test
    public void closeLeavesTheLessonEarly() {
        startTutorial();
        play.tapItem("btn_close");
        // Close skips the rest of the lesson and also turns the tutorial off.
        assertTrue(device.waitFor("beaver_dam", 20000));
        assertFalse(Play.settings().getBoolean("tutorial", true));
    }

    /** Drags an item slowly to (inX, inY), then flicks it by inFlick to the side and lets go. */
    private void dragAndFlick(String isID, float inX, float inY, float inFlick) {
        Rect lrArea = play.item(isID).grTouchAreaCanvas;
        // Every event shares this down time, so together they form a single gesture.
        long lnDown = SystemClock.uptimeMillis();
        device.touch(lnDown, MotionEvent.ACTION_DOWN, lrArea.centerX(), lrArea.centerY());
        // Ten moves 60 ms apart carry the item in equal steps from its centre to the target, which
        // makes a slow drag.
        for (int i = 1; i <= 10; i++) {
            device.run(60);
            device.touch(lnDown, MotionEvent.ACTION_MOVE, lrArea.centerX() + (inX - lrArea.centerX()) * i / 10,
                    lrArea.centerY() + (inY - lrArea.centerY()) * i / 10);
        }
        device.run(100);
        // Five moves 10 ms apart then add the flick in fifths, so with inFlick -850 the item moves
        // 170 px every 10 ms before the release.
        for (int i = 1; i <= 5; i++) {
            device.run(10);
            device.touch(lnDown, MotionEvent.ACTION_MOVE, inX + inFlick * i / 5, inY);
        }
        device.touch(lnDown, MotionEvent.ACTION_UP, inX + inFlick, inY);
    }

    @Test
    public void normalModeLitterBNeedsAThrow() {
        // Child mode is turned off in the saved settings before the game starts.
        Play.settings().edit().putBoolean("childMode", false).commit();
        startTutorial();
        // Dragging litter_A to (112, 600) with no flick counts it and brings the second hint, with
        // a score of 100.
        dragAndFlick("litter_A", 112, 600, 0);
        assertTrue(device.waitUntil(() -> play.shown("litter_B") && play.shown("hand_2"), 10000));
        assertEquals("100", play.score());

        // dropped from above into the right can too weakly to count, then thrown from there to the middle
        dragAndFlick("litter_B", 1237, 300, 0);
        assertTrue(device.waitUntil(() -> play.shown("hand_2"), 10000));
        Rect lrB = play.item("litter_B").grTouchAreaCanvas;
        device.fling(lrB.centerX(), lrB.centerY(), lrB.centerX() - 300, 100);
        // This wait only gives the throw time to land; the checks below decide the outcome.
        device.waitUntil(() -> play.shown("hand_2") || !play.shown("litter_B"), 10000);
        assertTrue(play.shown("litter_B"));
        assertEquals("100", play.score());

        // A plain drop into the right can from the side does not count either.
        dragAndFlick("litter_B", 1237, 600, 0);
        assertTrue(device.waitUntil(() -> play.shown("hand_2"), 10000));
        assertTrue(play.shown("litter_B"));
        assertEquals("100", play.score());

        // thrown across the screen into the can of the other side; like a player, try again on a miss
        for (int i = 0; i < 6 && play.shown("litter_B"); i++) {
            assertTrue(device.waitUntil(() -> play.shown("hand_2") || !play.shown("litter_B"), 10000));
            // The throw starts from the side litter_B lies on, 1300 px in from the left or right
            // edge, and is flicked 850 px towards the other side.
            if (play.item("litter_B").grTouchAreaCanvas.centerX() > Device.WIDTH / 2) {
                dragAndFlick("litter_B", 1300, 60, -850);
            } else {
                dragAndFlick("litter_B", Device.WIDTH - 1300, 60, 850);
            }
            device.waitUntil(() -> !play.shown("litter_B") || play.shown("hand_2"), 5000);
        }
        assertFalse(play.shown("litter_B"));
        // Once litter_B lands, the score climbs above 200.
        assertTrue(device.waitUntil(() -> Integer.parseInt(play.score()) > 200, 5000));
    }
}
