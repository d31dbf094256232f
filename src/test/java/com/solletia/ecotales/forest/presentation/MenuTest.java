/*
 * Checks the main menu's buttons. Play must lead to the tutorial, and the difficulty button must
 * cycle from the saved level and save each choice. The tutorial and child-mode toggles must be
 * saved, and the social buttons must open their web pages. Each tap gets 300 ms on the main looper
 * so the menu handles it before the check.
 */
package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solletia.ecotales.forest.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class MenuTest {
    private final Device device = new Device();
    private final Play play = new Play(device);

    @After
    public void stop() {
        device.stop();
    }

    private void startAtMenu() {
        device.start();
        assertTrue(device.waitFor("menu", 20000));
    }

    /**
     * An item counts as shown when its gbVisible flag is set; the difficulty checks expect one of
     * the three difficulty items at a time.
     */
    private boolean shown(String id) {
        return play.item(id).gbVisible;
    }

    private void tapAndSettle(String id) {
        play.tapItem(id);
        device.run(300);
    }

    @Test
    public void playLeavesTheMenuForTheTutorial() {
        startAtMenu();
        play.tapItem("menu_play");
        assertTrue(device.waitFor("tutorial", 20000));
    }

    @Test
    public void difficultyCyclesFromTheSavedLevelAndIsSaved() {
        // A saved 20 must show the hard item. Each tap then moves on: hard to easy saves 10, easy
        // to medium saves 15, medium to hard saves 20.
        Play.settings().edit().putInt("difficultyLevel", 20).commit();
        startAtMenu();
        assertTrue(shown("menu_hard"));
        assertFalse(shown("menu_easy") || shown("menu_medium"));

        tapAndSettle("menu_hard");
        assertTrue(shown("menu_easy"));
        assertFalse(shown("menu_hard"));
        assertEquals(10, Play.settings().getInt("difficultyLevel", 0));

        tapAndSettle("menu_easy");
        assertTrue(shown("menu_medium"));
        assertEquals(15, Play.settings().getInt("difficultyLevel", 0));

        tapAndSettle("menu_medium");
        assertTrue(shown("menu_hard"));
        assertEquals(20, Play.settings().getInt("difficultyLevel", 0));
    }

    @Test
    public void tutorialAndChildModeToggleAndAreSaved() {
        startAtMenu();
        // With nothing saved, the tutorial starts checked and child mode on.
        assertTrue(shown("menu_tutorial_checked") && shown("child_mode_on"));

        tapAndSettle("menu_tutorial");
        assertTrue(shown("menu_tutorial_notchecked"));
        assertFalse(shown("menu_tutorial_checked"));
        assertFalse(Play.settings().getBoolean("tutorial", true));

        tapAndSettle("child_mode_label");
        assertFalse(shown("child_mode_on"));
        assertFalse(Play.settings().getBoolean("childMode", true));

        tapAndSettle("menu_tutorial");
        assertTrue(Play.settings().getBoolean("tutorial", false));
    }

    @Test
    public void socialButtonsOpenTheirPages() {
        startAtMenu();
        tapAndSettle("btn_facebook");
        // getNextStartedActivity takes each intent off Robolectric's list of started activities,
        // so the second call sees the twitter one and not the facebook one again.
        Intent lrIntent = shadowOf(device.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lrIntent.getAction());
        assertTrue(lrIntent.getDataString().contains("facebook.com"));

        tapAndSettle("btn_twitter");
        assertTrue(shadowOf(device.activity).getNextStartedActivity().getDataString().contains("twitter.com"));
    }
}
