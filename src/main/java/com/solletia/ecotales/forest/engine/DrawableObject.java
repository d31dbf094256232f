/*
 * Adds a string ID and an integer draw position to the sound, touch and position layers it
 * inherits, all read from the same XML element. The position is also this object's key in the
 * owner's drawables map, so a move goes through setPosition. saveState writes both fields after
 * the inherited state.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.os.Bundle;

public abstract class DrawableObject extends SoundObject {
  protected static final int type_DOMultiDrawable = 1;
  public String gsID;
  public int gnPosition;
  
  public DrawableObject(DrawThread irOwner, XmlResourceParser irXLData) {
    super(irOwner, irXLData);
    gsID = irXLData.getAttributeValue(null, "id");
    gnPosition = irXLData.getAttributeIntValue(null, "position", 0);
  }
  public DrawableObject(DrawableObject irSource) {
    super(irSource);
    gsID = irSource.gsID;
    gnPosition = irSource.gnPosition;
  }

  /**
   * The old key is removed while gnPosition still holds it, and only then is the field changed and
   * the object re-inserted under the new key; passing the current position does nothing.
   */
  public void setPosition(int inNewPosition) {
    if (inNewPosition != gnPosition) {
      grOwner.grDrawables.remove(gnPosition);
      gnPosition = inNewPosition;
      grOwner.grDrawables.put(gnPosition, this);
    }
  }
  public void saveState(Bundle orBundle) {
    super.saveState(orBundle);
    orBundle.putString("id", gsID);
    orBundle.putInt("position", gnPosition);
  }
  public String toString() {
    return "DrawableObject:" + gsID;
  }
}
