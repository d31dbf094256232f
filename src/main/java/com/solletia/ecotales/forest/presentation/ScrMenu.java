/*
 * Drives the main menu: play, a three-step difficulty button, a tutorial checkbox, options, child
 * mode, two social buttons and tappable trees. Touch-down records the touched id and swaps the
 * button for its pressed drawable. Touch-up acts only if it lands on that same id, then clears the
 * record. Choices are persisted in grSett under difficultyLevel, tutorial and childMode, and
 * recalculateMetrix restores the checkbox, child-mode marker and difficulty button from them.
 */
package com.solletia.ecotales.forest.presentation;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.solletia.ecotales.forest.engine.DrawableObject;
import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.support.Log;

public class ScrMenu extends GameDrawThread {

    private static final String TAG = "ScrMenu";
    /**
     * Id of the drawable under the last touch-down; null before the first touch and set to an
     * empty string after each touch-up, so a release counts only on the drawable where the press
     * began.
     */
    private String gsTouchedDown;

    public ScrMenu(SurfaceHolder rSurfaceH, GameView irGameView, Handler irMessageH, int inStatus, int inConfig, Bundle irSavedState) {
        super(rSurfaceH, irGameView, irMessageH, inStatus, inConfig, irSavedState);
        Log.d(TAG, "constructor");
    }

    @Override
    protected int getThreadID() {
        return scrID_Menu;
    }

    @Override
    protected void objectTouchDownEvent(TouchGameEventDown irEvent, DrawableObject irDrawable) {
        super.objectTouchDownEvent(irEvent, irDrawable);
        
        gsTouchedDown = irDrawable.gsID;

        // Most menu buttons are hidden here and replaced by their _pressed drawable; the matching
        // release branch hides the pressed drawable and shows a button again.
        if (irDrawable.gsID.equals("menu_play")) {
            irDrawable.hide();
            showDrawable("menu_play_pressed");
        } else if (irDrawable.gsID.equals("menu_easy")) {
            irDrawable.hide();
            showDrawable("menu_easy_pressed");
        } else if (irDrawable.gsID.equals("menu_medium")) {
            irDrawable.hide();
            showDrawable("menu_medium_pressed");
        } else if (irDrawable.gsID.equals("menu_hard")) {
            irDrawable.hide();
            showDrawable("menu_hard_pressed");
        } else if (irDrawable.gsID.equals("menu_tutorial")) {
            irDrawable.hide();
            showDrawable("menu_tutorial_pressed");
        } else if (irDrawable.gsID.equals("menu_options")) {
            irDrawable.hide();
            showDrawable("menu_options_pressed");
        } else if (irDrawable.gsID.startsWith("tree_")) {
            //show tree and start sound
            irDrawable.gbVisible = true;
            irDrawable.playSound();
        } else if (irDrawable.gsID.equals("child_mode_label")) {
            //hide label
            irDrawable.hide();
            //show it pushed down
            showDrawable("child_mode_label_pressed");
        } else if (irDrawable.gsID.equals("btn_facebook")) {
            //push facebook
            showDrawable("btn_facebook_pressed");
        } else if (irDrawable.gsID.equals("btn_twitter")) {
            irDrawable.hide();
            //push twitter
            showDrawable("btn_twitter_pressed");
        } 
    }

    //segui kliknut
    @Override
    protected void objectTouchUpEvent(TouchGameEventUp irEvent, DrawableObject irDrawable) {
        super.objectTouchUpEvent(irEvent, irDrawable);

        //compare initial square clicked
        if (TextUtils.equals(gsTouchedDown, irDrawable.gsID)) {
            //kliknute play ?
            if (irDrawable.gsID.equals("menu_play")) {
                //hide gray first
                hideDrawable("menu_play_pressed");
                //back
                irDrawable.show();
                // The reset message is sent before the transition to the next screen starts.
                sendMsg(thrMsg_Reset);
                startNextScrTransition();

            } else if (irDrawable.gsID.equals("menu_easy")) {
                // Difficulty cycles easy, medium, hard, back to easy: touch-down hid the tapped
                // button, and release shows the next level's button and stores that level, e.g.
                // releasing menu_easy shows menu_medium and saves c_difficultyLevel_Medium. These
                // direct lookups need every menu_* id to be in grDrawableMap.
                grDrawableMap.get("menu_easy_pressed").hide();
                grDrawableMap.get("menu_medium").show();
                grSett.putInt("difficultyLevel", c_difficultyLevel_Medium);
            } else if (irDrawable.gsID.equals("menu_medium")) {
                grDrawableMap.get("menu_medium_pressed").hide();
                grDrawableMap.get("menu_hard").show();
                grSett.putInt("difficultyLevel", c_difficultyLevel_Hard);
            } else if (irDrawable.gsID.equals("menu_hard")) {
                grDrawableMap.get("menu_hard_pressed").hide();
                grDrawableMap.get("menu_easy").show();
                grSett.putInt("difficultyLevel", c_difficultyLevel_Easy);
            } else if (irDrawable.gsID.equals("menu_tutorial")) {
                //hide first
                grDrawableMap.get("menu_tutorial_pressed").hide();
                //back
                grDrawableMap.get("menu_tutorial").show();
                //save
                boolean lbValue = !grDrawableMap.get("menu_tutorial_checked").gbEnabled;
                // lbValue is the negation of menu_tutorial_checked's gbEnabled flag, so each
                // release flips the checkbox, then shows and stores the new value.
                showTutorialSett(lbValue);
                saveTutorialSett(lbValue);
            } else if (irDrawable.gsID.equals("menu_options")) {
                //hide gray first
                hideDrawable("menu_options_pressed");
                //show
                irDrawable.show();
                showOptions();
            //child mode active ?
            } else if (irDrawable.gsID.equals("child_mode_label")) {
                //show it back normal
                irDrawable.show();
                //hide pushed label
                hideDrawable("child_mode_label_pressed");

                // Child mode is flipped in memory, mirrored by the child_mode_on drawable and
                // persisted under childMode.
                gbChildMode = !gbChildMode;
                if (gbChildMode)
                    showDrawable("child_mode_on");
                else
                    hideDrawable("child_mode_on");

                grSett.putBoolean("childMode", gbChildMode);
                //kedze sa zmenil modus, nacitaj tutorial
                loadTutorialSett();


            } else if (irDrawable.gsID.equals("btn_facebook")) {
                //hide first
                hideDrawable("btn_facebook_pressed");
                //spusti sluzbu menu
                sendMsg(thrMsg_OpenFBPage);
            } else if (irDrawable.gsID.equals("btn_twitter")) {
                //show
                irDrawable.show();
                //hide pushed label
                hideDrawable("btn_twitter_pressed");
                //spusti sluzbu menu
                sendMsg(thrMsg_OpenTwitterPage);
            } else if (irDrawable.gsID.startsWith("tree_")) {
                //hide tree
                irDrawable.gbVisible = false;
            }

        }
        // Cleared on every release, matched or not, so a later release without a new press never
        // matches.
        gsTouchedDown = "";
    }

    /**
     * For a given value exactly one of the checked and not-checked drawables is shown.
     */
    private void showTutorialSett(boolean ibValue) {
        if (ibValue) {
            grDrawableMap.get("menu_tutorial_checked").show();
            grDrawableMap.get("menu_tutorial_notchecked").hide();
        } else {
            grDrawableMap.get("menu_tutorial_checked").hide();
            grDrawableMap.get("menu_tutorial_notchecked").show();
        }
    }

    private void saveTutorialSett(boolean ibValue) {
        grSett.putBoolean("tutorial", ibValue);
    }

    private void loadTutorialSett() {
        // A missing tutorial setting counts as true, so the checkbox starts checked.
        showTutorialSett(grSett.getBoolean("tutorial", true));
    }

    @Override
    protected void recalculateMetrix() {
        super.recalculateMetrix();

        // Rebuilds the persisted menu state after the inherited metric recalculation: the tutorial
        // checkbox, the child-mode marker from gbChildMode, and the difficulty button.
        loadTutorialSett();
        if (gbChildMode)
            showDrawable("child_mode_on");
        else
            hideDrawable("child_mode_on");

        int lnSett = grSett.getInt("difficultyLevel", c_difficultyLevel_Easy);
        // Only the button for the stored level is shown; a missing or unrecognised value falls to
        // default and shows menu_easy, matching the c_difficultyLevel_Easy default read above.
        switch (lnSett) {
            case c_difficultyLevel_Medium: {
                grDrawableMap.get("menu_medium").show();
                break;
            }
            case c_difficultyLevel_Hard: {
                grDrawableMap.get("menu_hard").show();
                break;
            }
            default: {
                grDrawableMap.get("menu_easy").show();
            }
        }


    }
}
