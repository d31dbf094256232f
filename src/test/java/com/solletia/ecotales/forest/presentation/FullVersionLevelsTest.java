package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solletia.ecotales.forest.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The forest, the cave and the waterfall, reached with the full version that the test buys itself. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class FullVersionLevelsTest {
    private final Device device = new Device();
    private final Play play = new Play(device);

    @Before
    public void buyTheFullVersion() throws Exception {
        device.billing.addPurchase("full_version", "DEVELOPER_PAYLOAD_PLACEHOLDER");
    }

    @After
    public void stop() {
        device.stop();
    }

    private void toForest() {
        play.toBeaverDam();
        play.cleanAndTurnTo("meadow");
        play.cleanAndTurnTo("forest");
    }

    @Test
    public void forestRabbitCountsItsJumpsAndTheSquirrelItsSwings() {
        toForest();
        play.cleanAllTrash("pageturn_on_anim");
        ScrForest lrForest = (ScrForest) device.gameView().grActiveThread;

        play.react("rabbit", "rabbit_action_rotate3_up");
        assertEquals(3, Device.field(lrForest, "gnRabbitJumpCount"));
        play.react("squirrel", "squirrel_puff");
        assertEquals(3, Device.field(lrForest, "gnSwingCount"));

        device.tapItem("pageturn_back_on");
        play.arrive("meadow");
    }

    @Test
    public void caveBearFliesItsChopperAndComesBack() {
        toForest();
        play.cleanAndTurnTo("cave");
        play.cleanAllTrash("pageturn_on_anim");
        play.react("bear_body", "bear_action_pos_phase2");
        assertEquals("4000", play.score());
    }

    @Test
    public void cleanedWaterfallUnlocksTheStats() {
        toForest();
        play.cleanAndTurnTo("cave");
        play.cleanAndTurnTo("waterfall");
        assertTrue(play.shown("btn_stats_disabled"));
        play.cleanAllTrash("btn_stats_anim");
        assertFalse(play.shown("btn_stats_disabled"));

        play.react("fox_f0", "fox_cloth");
        assertTrue(device.waitUntil(() -> play.shown("fox_f1"), 5000));
        assertFalse(play.shown("fox_f0"));

        device.tapItem("btn_stats_anim");
        assertTrue(device.waitFor("stats", 20000));
    }
}
