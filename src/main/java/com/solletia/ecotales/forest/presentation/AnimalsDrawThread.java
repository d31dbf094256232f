/*
 * Extends the game draw thread with animals that stay hidden until trash is cleaned. Animals are
 * registered through initAnimal or init2Animal, which need the list made by initShowAnimals; each
 * shows at once on an already cleaned screen or when saved state marks it visible, and otherwise
 * queues its ID in grHiddenAnimals. Each TrashCleanedEvent counts toward a threshold, and reaching
 * it reveals one random queued animal. Queued IDs are saved as hiddenAnim_ flags so a restored
 * thread rebuilds the same queue.
 */
package com.solletia.ecotales.forest.presentation;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.event.TrashCleanedEvent;
import com.solletia.ecotales.forest.support.Log;
import com.solletia.ecotales.forest.support.su2D;

import java.util.ArrayList;

public class AnimalsDrawThread extends GameDrawThread {

    private static final String TAG = "AnimalsDrawThread";

    /**
     * Animal IDs still waiting to appear; each is removed once picked, so none is revealed twice.
     */
    protected ArrayList<String> grHiddenAnimals;

    // count of cleaned trash since the last hidden animal was shown
    private int gnCleanedTrashCount = 0;

    public AnimalsDrawThread(SurfaceHolder surfaceHolder, GameView gameView, Handler handler, int inStatus, int inConfig, Bundle irStateData) {

        super(surfaceHolder, gameView, handler, inStatus, inConfig, irStateData);

    }

    @Override
    protected void afterFillTrashAreas() {
        super.afterFillTrashAreas();

        // Runs after the parent finishes, so the hidden-animal list exists before animals are
        // registered.
        initShowAnimals();

    }

    protected void initShowAnimals() {
        if (grHiddenAnimals == null) {
            grHiddenAnimals = new ArrayList<>();
        }
    }

    protected void showRandomAnimal() {

        if (grHiddenAnimals != null && grHiddenAnimals.size() > 0) {

            // Both bounds are passed, so with three hidden animals the index is picked from 0 to
            // 2.
            int lnIndex = su2D.randomInt(0, grHiddenAnimals.size() - 1);
            String lsID = getDrawableIDForAnimalID(grHiddenAnimals.get(lnIndex));

            if (!TextUtils.isEmpty(lsID)) {
                showAnimal(lsID);
            }

            // The ID leaves the queue even when no drawable ID was found for it, so such an animal
            // is simply skipped.
            grHiddenAnimals.remove(lnIndex);
        }

    }

    protected void showAnimal(String isID) {
        // Clears the saved flag under the drawable ID; this matches the key saveThreadState writes
        // only while getDrawableIDForAnimalID returns its argument unchanged.
        if (grThreadStateData != null) {
            // we unhide it
            grThreadStateData.putBoolean("hiddenAnim_" + isID, false);
        }

        showDrawable(isID);
    }

    protected String getDrawableIDForAnimalID(String isAnimalID) {
        //
        // return drawable ID of animal which should appear
        //
        return isAnimalID;
    }

    @Override
    protected void saveThreadState(Bundle orData) {

        super.saveThreadState(orData);

        // save states of hidden animals
        if (  grHiddenAnimals != null && grHiddenAnimals.size() > 0 ) {
            // Only still-hidden animals are written; visible ones get no key, and initAnimal reads
            // a missing key as false, meaning visible.
            for (String lsKey : grHiddenAnimals) {
                orData.putBoolean("hiddenAnim_" + lsKey, true);
            }
        }

    }

    protected void initAnimal(String isHiddenId, String isShowId) {

        // On a cleaned screen every animal is shown immediately and nothing is queued.
        if ( gnGameMode == c_ScreenModeCleaned) {
            showDrawable(isShowId);
        } else {

            // No saved state means a fresh start, so every animal starts hidden.
            if (grThreadStateData == null) {

                grHiddenAnimals.add(isHiddenId);

            } else {

                //
                // we check if we have hidden animal
                //
                if (grThreadStateData.getBoolean("hiddenAnim_" + isHiddenId, false)) {
                    grHiddenAnimals.add(isHiddenId);
                } else {
                    // animal should be visible
                    showDrawable(isShowId);
                }

            }

        }
    }

    /**
     * Same rules as initAnimal, but one hidden ID controls two drawables that are shown together.
     */
    protected void init2Animal(String isHiddenId, String isShowId1, String isShowId2) {
        if (gnGameMode == c_ScreenModeCleaned) {
            showDrawable(isShowId1);
            showDrawable(isShowId2);
        } else {

            if (grThreadStateData == null) {

                grHiddenAnimals.add(isHiddenId);

            } else {

                //
                // we check if we have hidden animal
                //
                if (grThreadStateData.getBoolean("hiddenAnim_" + isHiddenId, false)) {
                    grHiddenAnimals.add(isHiddenId);
                } else {
                    // animal should be visible
                    showDrawable(isShowId1);
                    showDrawable(isShowId2);
                }

            }

        }
    }

    @Override
    protected void trashCleanedEvent(TrashCleanedEvent irEvent, DrawableObject irDrawable) {
        super.trashCleanedEvent(irEvent, irDrawable);

        //
        // based on grHiddenAnimals we will show random animals
        // preferably after more then one clean trash
        //
        if (grHiddenAnimals != null && grHiddenAnimals.size() > 0) {

            int lnSize = grHiddenAnimals.size();

            gnCleanedTrashCount = gnCleanedTrashCount + 1;

            // Integer threshold; with gnTrashCountOnScreen 8 and three hidden animals it is
            // (1+8)/3 = 3 on the first clean, so counts 1 and 2 reveal nothing and the third clean
            // reveals an animal. With one animal left it becomes (n+8)/1, so the last animal needs
            // more cleans.
            int lnTrashCountToShowAnim = (gnCleanedTrashCount + gnTrashCountOnScreen) / lnSize;

            Log.d(TAG, "trashCleanedEvent gnCleanedTrashCount: " + String.valueOf(gnCleanedTrashCount) +
                    ", gnTrashCountOnScreen: " + String.valueOf(gnTrashCountOnScreen) +
                    ", grHiddenAnimals.size: " + String.valueOf(lnSize) + ", lnTrashCountToShowAnim: " + String.valueOf(lnTrashCountToShowAnim));

            // Resetting before showing makes the next animal start counting from zero.
            if ( gnCleanedTrashCount >= lnTrashCountToShowAnim ) {
                gnCleanedTrashCount = 0;
                showRandomAnimal();
            }

        }

    }
}
