/*
 * Checks the rating prompt: when it is shown, how its star dialog behaves and where each rating
 * leads. The prompt's timing lives in its own SharedPreferences file, suRateDialog, and nextDay
 * fakes a day passing by moving lastCheckDate back. Some tests play the real game and catch the
 * dialogs that MainActivity starts through its shadow. They then build those dialog activities
 * from the captured intents and hand their results back with receiveResult. Other tests build a
 * bare MainActivity and call suRateDialog directly.
 */
package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;

import com.solletia.ecotales.forest.Device;
import com.solletia.ecotales.forest.R;
import com.solletia.ecotales.forest.dialog.DialogMessageActivity;
import com.solletia.ecotales.forest.dialog.DialogPlayActivity;
import com.solletia.ecotales.forest.dialog.DialogRateActivity;
import com.solletia.ecotales.forest.support.suRateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class RateTest {
    private final Device device = new Device();
    private final Play play = new Play(device);

    @After
    public void stop() {
        if (device.activity != null) {
            device.stop();
        }
    }

    /**
     * The rating state is kept apart from the game's "main" settings that Play.settings reads.
     */
    private static SharedPreferences rateSettings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("suRateDialog", Context.MODE_PRIVATE);
    }

    /** The next day comes: the day of the last check moves one back. */
    private static void nextDay() {
        // Only lastCheckDate is set, so every call makes the stored day exactly one before today,
        // whatever it was before.
        rateSettings().edit().putInt("lastCheckDate", suRateDialog.currentDate() - 1).commit();
    }

    /**
     * Leaves the level through options and returns to the menu, waiting 500 and 1500 ms for the
     * screens; the first test looks for the prompt right after this.
     */
    private void backToTheMenuFromOptions() {
        play.tapItem("btn_options");
        assertTrue(device.waitFor("options", 20000));
        device.run(500);
        play.tapItem("btn_mainmenu");
        assertTrue(device.waitFor("menu", 20000));
        device.run(1500);
    }

    /**
     * A star counts as lit when its drawable was created from dialog_star_active.
     */
    private static boolean active(Activity irDialog, int inStar) {
        ImageView lrStar = irDialog.findViewById(inStar);
        return shadowOf(lrStar.getDrawable()).getCreatedFromResId() == R.drawable.dialog_star_active;
    }

    /**
     * Picks a star and presses rate, then returns the result Intent that the finishing dialog set,
     * ready for receiveResult.
     */
    private static Intent rate(Activity irDialog, int inStar) {
        irDialog.findViewById(inStar).performClick();
        irDialog.findViewById(R.id.btnRate).performClick();
        assertTrue(irDialog.isFinishing());
        return shadowOf(irDialog).getResultIntent();
    }

    @Test
    public void fiveStarsOnTheSecondDayLeadToThePlayPage() {
        play.toBeaverDam();
        backToTheMenuFromOptions();
        ShadowActivity lrMain = shadowOf(device.activity);
        // On the first day, no dialog is started for a result.
        assertNull(lrMain.getNextStartedActivityForResult());

        nextDay();
        play.tapItem("menu_play");
        play.arrive("beaver_dam");
        backToTheMenuFromOptions();
        // After one more day, the same way back to the menu starts the rate dialog.
        ShadowActivity.IntentForResult lrAsk = lrMain.getNextStartedActivityForResult();
        assertEquals(DialogRateActivity.class.getName(), lrAsk.intent.getComponent().getClassName());

        DialogRateActivity lrDialog = Robolectric.buildActivity(DialogRateActivity.class, lrAsk.intent).setup().get();
        lrDialog.findViewById(R.id.imgStar5).performClick();
        // Clicking the fifth star lights every star from the first one up to it.
        assertTrue(active(lrDialog, R.id.imgStar1) && active(lrDialog, R.id.imgStar5));
        lrMain.receiveResult(lrAsk.intent, Activity.RESULT_OK, rate(lrDialog, R.id.imgStar5));

        // Five stars lead to a second dialog. After its rate button and an OK result, it opens the
        // store page through ACTION_VIEW.
        Intent lrPlayAsk = lrMain.getNextStartedActivityForResult().intent;
        assertEquals(DialogPlayActivity.class.getName(), lrPlayAsk.getComponent().getClassName());
        DialogPlayActivity lrPlay = Robolectric.buildActivity(DialogPlayActivity.class, lrPlayAsk).setup().get();
        lrPlay.findViewById(R.id.btnRate).performClick();
        lrMain.receiveResult(lrPlayAsk, Activity.RESULT_OK, null);
        // The looper runs 500 ms before the store intent is read.
        device.run(500);
        Intent lrStore = lrMain.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lrStore.getAction());
        assertEquals("market://details?id=com.solletia.ecotales.forest", lrStore.getDataString());
    }

    @Test
    public void fewerStarsAskForAMessageThatIsSaved() {
        MainActivity lrMain = Robolectric.buildActivity(MainActivity.class).create().get();
        suRateDialog.showRateDialog(lrMain);
        ShadowActivity.IntentForResult lrAsk = shadowOf(lrMain).getNextStartedActivityForResult();
        DialogRateActivity lrDialog = Robolectric.buildActivity(DialogRateActivity.class, lrAsk.intent).setup().get();
        // A three-star result stores 3 as rateToSend and opens the message dialog with a plain
        // start, not for a result.
        shadowOf(lrMain).receiveResult(lrAsk.intent, Activity.RESULT_OK, rate(lrDialog, R.id.imgStar3));
        assertEquals(3, rateSettings().getInt("rateToSend", 0));

        Intent lrAskMessage = shadowOf(lrMain).getNextStartedActivity();
        assertEquals(DialogMessageActivity.class.getName(), lrAskMessage.getComponent().getClassName());
        DialogMessageActivity lrMessage = Robolectric.buildActivity(DialogMessageActivity.class, lrAskMessage).setup().get();
        ((EditText) lrMessage.findViewById(R.id.editMessage)).setText("More levels, please");
        // Sending saves the typed text as messageToSend and closes the dialog.
        lrMessage.findViewById(R.id.btnSend).performClick();
        assertEquals("More levels, please", rateSettings().getString("messageToSend", ""));
        assertTrue(lrMessage.isFinishing());
    }

    @Test
    public void starsSurviveARotationAndTheButtonWantsAStar() {
        ActivityController<DialogRateActivity> lrController = Robolectric.buildActivity(DialogRateActivity.class).setup();
        // With no star chosen, the rate button leaves the dialog open.
        lrController.get().findViewById(R.id.btnRate).performClick();
        assertFalse(lrController.get().isFinishing());

        lrController.get().findViewById(R.id.imgStar3).performClick();
        // recreate rebuilds the activity as a rotation would, and the chosen star must still be
        // lit in the new instance while the stars above it stay off.
        lrController.recreate();
        DialogRateActivity lrDialog = lrController.get();
        assertTrue(active(lrDialog, R.id.imgStar3));
        assertFalse(active(lrDialog, R.id.imgStar4));
    }

    @Test
    public void afterAskingItWaitsSevenDaysAndNeverAsksOnceRated() {
        MainActivity lrMain = Robolectric.buildActivity(MainActivity.class).create().get();
        for (int lnDay = 1; lnDay <= 2; lnDay++) {
            nextDay();
            // Two checks, each one day after the last, bring the first ask.
            suRateDialog.checkRateDialog(lrMain);
        }
        // Each getNextStartedActivityForResult takes one intent off the queue, so a second ask
        // from these two days would make the null check below fail.
        assertTrue(shadowOf(lrMain).getNextStartedActivityForResult() != null);
        for (int lnDay = 1; lnDay <= 6; lnDay++) {
            nextDay();
            suRateDialog.checkRateDialog(lrMain);
        }
        // For six days after an ask, no ask follows; the seventh day brings one.
        assertNull(shadowOf(lrMain).getNextStartedActivityForResult());
        nextDay();
        suRateDialog.checkRateDialog(lrMain);
        assertTrue(shadowOf(lrMain).getNextStartedActivityForResult() != null);

        // Once marked as never again, seven more days pass with no ask.
        suRateDialog.setNeverShowAgain(lrMain);
        for (int lnDay = 1; lnDay <= 7; lnDay++) {
            nextDay();
            suRateDialog.checkRateDialog(lrMain);
        }
        assertNull(shadowOf(lrMain).getNextStartedActivityForResult());
    }
}
