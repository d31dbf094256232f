/*
 * Holds the on-screen placement, visibility and enabled flags of a scene object, read from XML
 * attributes or copied from another instance. Placement is kept twice: as a scene rectangle and as
 * a canvas rectangle that recalculateMetrix derives through the owning DrawThread, choosing the
 * HUD or normal mapping by position type. hide and show switch both flags together and pass the
 * change on, by ID through the owner, to the drawable named in connectedWith. Subclasses supply
 * reset, per-frame update and drawing.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.solletia.ecotales.forest.support.suParams;
import com.solletia.ecotales.forest.support.suXML;

public abstract class PositionObject {
  /**
   * The DrawThread that does the coordinate mapping and hides or shows drawables by ID.
   */
  protected DrawThread grOwner;
  public boolean gbVisible = true;
  public boolean gbEnabled = true;
  public int gnPositionType;
  public Rect grDstRectScene;
  /**
   * Null until recalculateMetrix first runs, unless copied from a source that already had one.
   */
  public Rect grDstRectCanvas;

  public boolean gbNeverDestroy;
  public String gsNextDrawable;
  public String gsConnectedWith;

  public PositionObject(DrawThread irOwner, XmlResourceParser irXLData) {
    grOwner = irOwner;
    // Missing "enabled" or "visible" attributes default to true, matching the field initialisers.
    gbEnabled = irXLData.getAttributeBooleanValue(null, "enabled", true);
    gbVisible = irXLData.getAttributeBooleanValue(null, "visible", true);
    gnPositionType = suXML.posTypeToInt(irXLData.getAttributeValue(null, "posType"));
    // position type 1 is placed in HUD coordinates
    if (gnPositionType == suParams.posType_HUD) {
      grDstRectScene = suXML.xmlWHToRectHUD(irXLData);
    } else {
      grDstRectScene = suXML.xmlWHToRect(irXLData);
    }

    gsNextDrawable = irXLData.getAttributeValue(null,"nextDrawable");
    gsConnectedWith = irXLData.getAttributeValue(null,"connectedWith");

    gbNeverDestroy = irXLData.getAttributeBooleanValue(null,"neverDestroy",false);

  }  
  /**
   * Both rectangles are copied into new Rect objects, so moving the copy leaves the source
   * unchanged; the canvas rectangle stays null if the source never had one.
   */
  public PositionObject(PositionObject irSource) {
    grOwner = irSource.grOwner;
    gbVisible = irSource.gbVisible;
    gbEnabled = irSource.gbEnabled;
    gnPositionType = irSource.gnPositionType;
    grDstRectScene = new Rect(irSource.grDstRectScene);
    if (irSource.grDstRectCanvas != null) grDstRectCanvas = new Rect(irSource.grDstRectCanvas);
    
    gbNeverDestroy = irSource.gbNeverDestroy;
    gsNextDrawable = irSource.gsNextDrawable;
    gsConnectedWith = irSource.gsConnectedWith;
  }
  public abstract void reset();
  public abstract void updateState(long inTime);
  public abstract void doDraw(Canvas irCanvas);
  /**
   * Must run again after grDstRectScene changes or the screen mapping changes, since drawing and
   * touch areas use the canvas rectangle.
   */
  public void recalculateMetrix() {
    if (gnPositionType == suParams.posType_HUD) {
      grDstRectCanvas = grOwner.sceneToCanvasRectHUD(grDstRectScene);
    } else {
      grDstRectCanvas = grOwner.sceneToCanvasRect(grDstRectScene);
    }
  }

  public void hide() {
    hide(false);
  }
  /**
   * Passing true hides only this object; otherwise the owner also hides the drawable whose ID is
   * in gsConnectedWith, when that ID is not empty.
   */
  public void hide(boolean ibOnlyThisDrawable) {
    gbEnabled = false;
    gbVisible = false;
    if (!ibOnlyThisDrawable) {
      if (!TextUtils.isEmpty(gsConnectedWith)) {
        grOwner.hideDrawable(gsConnectedWith);
      }
    }
  }
  public void show() {
    // reset runs before the flags are set, so the object shows up in its initial state; unlike
    // hide, the connected drawable is always shown too.
    reset();
    gbEnabled = true;
    gbVisible = true;
    if (!TextUtils.isEmpty(gsConnectedWith)) {
      grOwner.showDrawable(gsConnectedWith);
    }
  }
  public void saveState(Bundle orBundle) {
    orBundle.putBoolean("visible", gbVisible);
    orBundle.putBoolean("enabled", gbEnabled);
    orBundle.putInt("positionType", gnPositionType);
    orBundle.putParcelable("dstRectScene", grDstRectScene);
    // May store null if recalculateMetrix has not run yet.
    orBundle.putParcelable("dstRectCanvas", grDstRectCanvas);
    orBundle.putBoolean("neverDestroy", gbNeverDestroy);
    orBundle.putString("nextDrawable", gsNextDrawable);
    orBundle.putString("connectedWith", gsConnectedWith);
  }  
}
