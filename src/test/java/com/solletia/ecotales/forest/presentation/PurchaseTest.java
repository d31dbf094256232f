/*
 * Checks the full-version purchase and the store's price under Robolectric, mostly by driving the
 * running game through Device and the Play helper and reading private state by reflection. Each
 * test gets a fresh Device and Play. Some tests start the game and play to a screen; others only
 * build a MainActivity and call its methods directly. Store answers come in two ways: through
 * device.billing before the game starts, or by calling onActivityResult on the activity.
 */
package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import com.solletia.ecotales.forest.Device;
import com.solletia.ecotales.forest.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Screen.class)
public class PurchaseTest {
    private final Device device = new Device();
    private final Play play = new Play(device);

    @After
    public void stop() {
        // The check lets tests that never call device.start, such as the last two, end without
        // stopping anything.
        if (device.activity != null) {
            device.stop();
        }
    }

    @Test
    public void unpaidMeadowLeadsToThePreviewAndAPurchaseOpensTheForest() throws Exception {
        play.toForestPreview();
        // Without a bought purchase, the game view starts in the unpaid state.
        assertFalse(device.gameView().gbFullVersion);
        device.run(500);
        play.tapItem("btn_buygame");
        device.run(1000);
        // After a tap on the buy button, the preview stays on screen with both its back and buy
        // buttons enabled.
        assertTrue(play.item("pageturn_back_on").gbEnabled && play.item("btn_buygame").gbEnabled);
        assertEquals("forest_preview", device.screen());

        // the player cancels the store's purchase dialog, opened with the preview's buttons off
        synchronized (device.gameView().grHolder) {
            // The lock keeps this change between two frames; the cancel result below must then
            // turn the buy button back on by itself.
            device.gameView().grActiveThread.setAllDrawableEnable(false);
        }
        device.activity.onActivityResult(110, Activity.RESULT_CANCELED, null);
        assertTrue(device.waitUntil(() -> play.item("btn_buygame").gbEnabled, 5000));

        // the store fails to give the purchase dialog, or is gone: the preview's buttons come back
        Field lrService = MainActivity.class.getDeclaredField("grBillingService");
        lrService.setAccessible(true);
        Object lrStore = lrService.get(device.activity);
        // The first case is a missing service, the second a proxy whose every call throws
        // RemoteException; each must switch the buttons off and then on again.
        for (Object lrFailing : new Object[] {null, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInAppBillingService.class}, (irProxy, irMethod, irArgs) -> { throw new RemoteException(); })}) {
            lrService.set(device.activity, lrFailing);
            play.tapItem("btn_buygame");
            // Polls at most 100 times 20 ms, two seconds in all, for the buttons to go off.
            for (int i = 0; i < 100 && play.item("btn_buygame").gbEnabled; i++) {
                Thread.sleep(20); // the preview turns its buttons off while the main looper waits
            }
            assertFalse(play.item("btn_buygame").gbEnabled);
            assertTrue(device.waitUntil(() -> play.item("pageturn_back_on").gbEnabled && play.item("btn_buygame").gbEnabled, 5000));
        }
        // With the real service restored, the last part talks to the store that device.billing
        // feeds.
        lrService.set(device.activity, lrStore);

        // the test's own purchase, and the store's answer to the purchase dialog
        device.billing.addPurchase("full_version", "DEVELOPER_PAYLOAD_PLACEHOLDER");
        // This uses the same request code 110 as the cancel and an empty Intent; the success toast
        // and the move to the forest follow from the purchase added just above.
        device.activity.onActivityResult(110, Activity.RESULT_OK, new Intent());
        assertEquals(device.activity.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(device.waitFor("forest", 20000));
        assertTrue(device.gameView().gbFullVersion);
    }

    @Test
    public void theStoresPriceShowsInOptionsAndTheBannerMovesTheHud() throws Exception {
        // The price is given in millionths: 2490000 becomes "EUR 2.49" in the saved fullver_price
        // setting.
        device.billing.setPrice("full_version", "EUR", 2490000);
        play.toBeaverDam();
        assertTrue(device.waitUntil(() -> "EUR 2.49".equals(Play.settings().getString("fullver_price", "")), 5000));
        int lnAdHeight = device.activity.getAdViewSize().y;
        assertTrue(lnAdHeight > 0);
        // The options button's top is 320 scaled by Device.HEIGHT / 1536 and then pushed down by
        // the banner's height, so the HUD sits below the ad.
        assertEquals(Math.round(320 * Device.HEIGHT / 1536f) + lnAdHeight, play.item("btn_options").grDstRectCanvas.top);

        play.tapItem("btn_options");
        assertTrue(device.waitFor("options", 20000));
        assertTrue(device.waitUntil(() -> play.shown("btn_buygame") && play.shown("txt_price"), 5000));
        // The options screen shows the same string that was saved in the settings.
        assertEquals("EUR 2.49", Play.field(play.item("txt_price"), "gsValue"));
    }

    @Test
    public void aPurchaseWithAnotherPayloadIsNotBought() throws Exception {
        device.billing.addPurchase("full_version", "SOMEONE_ELSES_PAYLOAD");
        device.start();
        // Waits until the activity's grAdView field is set before reading gbFullVersion. A
        // purchase whose payload differs from the one Play.toForestBought uses must leave the game
        // unpaid.
        assertTrue(device.waitUntil(() -> Play.field(device.activity, "grAdView") != null, 5000));
        assertFalse(device.gameView().gbFullVersion);
    }

    @Test
    public void aStoreThatDisconnectsIsNotAskedForThePriceAndIsUnboundAtTheEnd() throws Exception {
        device.start();
        ShadowApplication lrApp = shadowOf(RuntimeEnvironment.getApplication());
        // Starting binds exactly one service connection, which the test then disconnects by hand.
        assertEquals(1, lrApp.getBoundServiceConnections().size());
        ServiceConnection lrConnection = lrApp.getBoundServiceConnections().get(0);
        lrConnection.onServiceDisconnected(new ComponentName("com.android.vending", "InAppBillingService"));
        Method lrFindPrice = MainActivity.class.getDeclaredMethod("findItemPrice"); // as the price thread asks
        lrFindPrice.setAccessible(true);
        // After the disconnect, findItemPrice returns an empty string.
        assertEquals("", lrFindPrice.invoke(device.activity));

        device.stop();
        // onDestroy is called directly after stop; the connection captured earlier must then be in
        // the unbound list.
        device.activity.onDestroy();
        assertTrue(lrApp.getUnboundServiceConnections().contains(lrConnection));
    }

    @Test
    public void pricesWithOnlyCapitalsDigitsAndDotAreShown() {
        MainActivity lrActivity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Currency codes are uppercased and prices are micros: 1990000 gives 1.99, 2000000 gives a
        // whole 2 without decimals, and 500000 gives 0.50 with its trailing zero.
        assertEquals("USD 1.99", lrActivity.formatItemPrice("usd", "1990000"));
        assertEquals("EUR 2", lrActivity.formatItemPrice("EUR", "2000000"));
        assertEquals("GBP 0.50", lrActivity.formatItemPrice("GBP", "500000"));
        // A currency symbol, a price already written with a dot, or an empty currency each yield
        // an empty string.
        assertEquals("", lrActivity.formatItemPrice("€", "1990000"));
        assertEquals("", lrActivity.formatItemPrice("USD", "1.99"));
        assertEquals("", lrActivity.formatItemPrice("", "1990000"));
    }

    @Test
    public void buyingWithoutTheBillingServiceSaysItIsNotAvailable() {
        // The activity is only created, never started or resumed, and asking to buy must show the
        // billing-not-available toast.
        MainActivity lrActivity = Robolectric.buildActivity(MainActivity.class).create().get();
        lrActivity.buyFullVersion();
        assertEquals(lrActivity.getString(R.string.billing_not_available), ShadowToast.getTextOfLatestToast());
    }
}
