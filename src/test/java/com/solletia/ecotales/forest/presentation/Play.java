package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;

import com.solletia.ecotales.forest.Device;
import com.solletia.ecotales.forest.engine.DrawableObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** A player's steps through the levels, on the device. */
class Play {
    private final Device device;

    Play(Device irDevice) {
        device = irDevice;
    }

    /** From the launch through the menu's play to the beaver dam with its trash, the tutorial off. */
    void toBeaverDam() {
        // The tutorial is switched off before the start, or the menu's play leads to the tutorial
        // instead of the beaver dam; commit writes it before the game reads it.
        settings().edit().putBoolean("tutorial", false).commit();
        device.start();
        assertTrue(device.waitFor("menu", 20000));
        tapItem("menu_play");
        arrive("beaver_dam");
        // The screen is entered before its trash is shown, so the trash is waited for separately.
        assertTrue(device.waitUntil(() -> trash().size() > 0, 10000));
    }

    /** With the full version bought by the test itself, on to the forest. */
    void toForestBought() throws Exception {
        // The purchase is in place before the start, so the game starts as the full version and
        // the meadow leads to the forest, not the preview.
        device.billing.addPurchase("full_version", "DEVELOPER_PAYLOAD_PLACEHOLDER");
        toBeaverDam();
        cleanAndTurnTo("meadow");
        cleanAndTurnTo("forest");
    }

    /** Unpaid, the meadow's page turn leads to the forest preview. */
    void toForestPreview() {
        toBeaverDam();
        cleanAndTurnTo("meadow");
        cleanAndTurnTo("forest_preview");
    }

    void arrive(String isScreen) {
        assertTrue(device.waitFor(isScreen, 20000));
    }

    /** Taps trash until none is left and the page may turn. */
    void cleanAllTrash(String isNextPage) {
        assertTrue(device.waitUntil(() -> trash().size() > 0, 10000));
        // The list is read again on every pass, and the first piece is tapped each time. At most
        // 40 taps of 200 ms each, about 8 s.
        for (int i = 0; i < 40 && !trash().isEmpty(); i++) {
            tapItem(trash().get(0).gsID);
            device.run(200);
        }
        assertTrue(trash().isEmpty());
        // The page-turn item appears only once the level is clean.
        assertTrue(device.waitUntil(() -> shown(isNextPage), 10000));
    }

    /** Cleans the level and turns to the next one. */
    void cleanAndTurnTo(String isScreen) {
        cleanAllTrash("pageturn_on_anim");
        tapItem("pageturn_on_anim");
        arrive(isScreen);
    }

    /** Whether an item of the active screen is shown, seen between two frames. */
    boolean shown(String isID) {
        synchronized (device.gameView().grHolder) {
            // Both lookups are inside the lock, so they see the same screen.
            return item(isID) != null && item(isID).gbVisible;
        }
    }

    /** Taps an animal and waits until it is back from its reaction. */
    void react(String isAnimal, String isReaction) {
        assertTrue(device.waitUntil(() -> shown(isAnimal), 10000));
        tapItem(isAnimal);
        assertTrue(device.waitUntil(() -> shown(isReaction), 5000));
        assertTrue(device.waitUntil(() -> shown(isAnimal), 20000));
    }

    String score() {
        return (String) field(item("txtScore"), "gsValue");
    }

    /** The saved settings of the game. */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE);
    }

    /** An item of the active screen, or null; seen between two frames. */
    DrawableObject item(String isID) {
        GameView lrView = device.gameView();
        synchronized (lrView.grHolder) {
            // Null while no screen is active.
            return lrView.grActiveThread == null ? null : lrView.grActiveThread.grDrawableMap.get(isID);
        }
    }

    /** The trash that lies on the active screen, seen between two frames. */
    List<DOTrashObject> trash() {
        List<DOTrashObject> lrTrash = new ArrayList<>();
        GameView lrView = device.gameView();
        synchronized (lrView.grHolder) {
            if (lrView.grActiveThread != null) {
                for (DrawableObject lrItem : lrView.grActiveThread.grDrawables.values()) {
                    // Only visible trash counts, since collected trash can stay in the map unseen.
                    if (lrItem instanceof DOTrashObject && lrItem.gbVisible) {
                        lrTrash.add((DOTrashObject) lrItem);
                    }
                }
            }
        }
        return lrTrash;
    }

    /** Taps the middle of an item's touch area on the active screen. */
    void tapItem(String isID) {
        // The item must exist on the active screen, or this fails on null. The touch area is
        // tapped, not the drawn area.
        Rect lrArea = item(isID).grTouchAreaCanvas;
        device.tap(lrArea.centerX(), lrArea.centerY());
    }

    /** A field that the code keeps to itself. */
    static Object field(Object irOwner, String isName) {
        // The subclasses are searched first, so a field declared lower down hides one of the same
        // name above it.
        for (Class<?> lrType = irOwner.getClass(); lrType != null; lrType = lrType.getSuperclass()) {
            try {
                Field lrField = lrType.getDeclaredField(isName);
                lrField.setAccessible(true);
                return lrField.get(irOwner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new IllegalArgumentException(isName);
    }
}
