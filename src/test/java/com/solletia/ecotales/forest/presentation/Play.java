package com.solletia.ecotales.forest.presentation;

import static org.junit.Assert.assertTrue;

import com.solletia.ecotales.forest.Device;

/** A player's steps through the levels, on the device. */
class Play {
    private final Device device;

    Play(Device irDevice) {
        device = irDevice;
    }

    /** From the launch through the menu's play to the beaver dam with its trash, the tutorial off. */
    void toBeaverDam() {
        Device.settings().edit().putBoolean("tutorial", false).commit();
        device.start();
        assertTrue(device.waitFor("menu", 20000));
        device.tapItem("menu_play");
        arrive("beaver_dam");
        assertTrue(device.waitUntil(() -> device.trash().size() > 0, 10000));
    }

    /** With the full version bought by the test itself, on to the forest. */
    void toForestBought() throws Exception {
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
        assertTrue(device.waitUntil(() -> device.trash().size() > 0, 10000));
        for (int i = 0; i < 40 && !device.trash().isEmpty(); i++) {
            device.tapItem(device.trash().get(0).gsID);
            device.run(200);
        }
        assertTrue(device.trash().isEmpty());
        assertTrue(device.waitUntil(() -> shown(isNextPage), 10000));
    }

    /** Cleans the level and turns to the next one. */
    void cleanAndTurnTo(String isScreen) {
        cleanAllTrash("pageturn_on_anim");
        device.tapItem("pageturn_on_anim");
        arrive(isScreen);
    }

    /** Whether an item of the active screen is shown, seen between two frames. */
    boolean shown(String isID) {
        synchronized (device.gameView().grHolder) {
            return device.item(isID) != null && device.item(isID).gbVisible;
        }
    }

    /** Taps an animal and waits until it is back from its reaction. */
    void react(String isAnimal, String isReaction) {
        assertTrue(device.waitUntil(() -> shown(isAnimal), 10000));
        device.tapItem(isAnimal);
        assertTrue(device.waitUntil(() -> shown(isReaction), 5000));
        assertTrue(device.waitUntil(() -> shown(isAnimal), 20000));
    }

    String score() {
        return (String) Device.field(device.item("txtScore"), "gsValue");
    }
}
