/*
 * Drives the game on the simulated Device, through Play, to the forest level and then to the cave,
 * and checks the counters the levels keep in private fields, read through Play.field, and the
 * score. Each test starts with a fresh Device, and the @After stop hides the surface and runs the
 * looper once more.
 */
package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertEquals;

import com.solletia.ecotales.forest.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The forest and the cave, reached with the full version that the test buys itself. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class FullVersionLevelsTest {
    private final Device device = new Device();
    private final Play play = new Play(device);

    @After
    public void stop() {
        device.stop();
    }

    @Test
    public void forestRabbitCountsItsJumpsAndTheSquirrelItsSwings() throws Exception {
        play.toForestBought();
        play.cleanAllTrash("pageturn_on_anim");
        // The active draw thread is cast to ScrForest so that its counters can be read after each
        // reaction.
        ScrForest lrForest = (ScrForest) device.gameView().grActiveThread;

        play.react("rabbit", "rabbit_action_rotate3_up");
        assertEquals(3, Play.field(lrForest, "gnRabbitJumpCount"));
        play.react("squirrel", "squirrel_puff");
        assertEquals(3, Play.field(lrForest, "gnSwingCount"));

        play.tapItem("pageturn_back_on");
        play.arrive("meadow");
    }

    @Test
    public void caveBearFliesItsChopperAndComesBack() throws Exception {
        play.toForestBought();
        play.cleanAndTurnTo("cave");
        play.cleanAllTrash("pageturn_on_anim");
        play.react("bear_body", "bear_action_pos_phase2");
        assertEquals("4000", play.score());
    }
}
