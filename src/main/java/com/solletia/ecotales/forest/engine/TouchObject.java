/*
 * Adds touch handling to a positioned object: an XML "onTouch" type, and a touch area formed by
 * adding scene-space correction offsets to each edge of the drawn canvas rectangle. When the type
 * is none, no touch rectangles are built and recalculation skips them. recalculateMetrix first
 * lets the parent map the draw rectangle, then scales the correction and rebuilds the touch area
 * from the two. The touch callbacks and doDraw are empty, for subclasses to fill.
 */
package com.solletia.ecotales.forest.engine;

import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

import com.solletia.ecotales.forest.event.TouchGameEventDown;
import com.solletia.ecotales.forest.event.TouchGameEventUp;
import com.solletia.ecotales.forest.support.suParams;
import com.solletia.ecotales.forest.support.suXML;

public abstract class TouchObject extends PositionObject { 
  public int     gnOnTouchType = 0;
  public TouchObject onTouchDownListener;
  public TouchObject onTouchUpListener;

  /**
   * Offsets added edge by edge, so negative left and top and positive right and bottom enlarge the
   * touch area.
   */
  public Rect    grTouchAreaCorrectionScene;
  public Rect    grTouchAreaCorrectionCanvas;

  /**
   * Stays null when the object has no touch type, which makes recalculateTouchArea do nothing.
   */
  public Rect    grTouchAreaCanvas;

  public TouchObject(DrawThread irOwner, XmlResourceParser irXLData) {
    super(irOwner, irXLData);
    gnOnTouchType = suXML.onTouchTypeToInt(irXLData.getAttributeValue(null, "onTouch"));
    // touch type 0 means the object does not react to touches
    if (gnOnTouchType != suParams.onTouchType_None) {
      int lnTouchCorr = irXLData.getAttributeIntValue(null, "touchCorr", 0);
      // Example: touchCorr 5 gives (-5, -5, 5, 5), growing the area by 5 scene units on every
      // side.
      if (lnTouchCorr != 0) { // common for all sides
        grTouchAreaCorrectionScene = new Rect(-lnTouchCorr, -lnTouchCorr, lnTouchCorr, lnTouchCorr);        
      } else { // different for sides
        int lnTouchCorrHor = irXLData.getAttributeIntValue(null,"touchCorrHor",0);
        int lnTouchCorrVert = irXLData.getAttributeIntValue(null,"touchCorrVert",0);
        if (lnTouchCorrHor == 0 && lnTouchCorrVert == 0) {
          // When all three single-value attributes are 0, the per-side rectangle is read through
          // suXML.xmlToRect with the "touchCorr" name.
          grTouchAreaCorrectionScene = suXML.xmlToRect(irXLData, "touchCorr");        
        } else {
          grTouchAreaCorrectionScene = new Rect(-lnTouchCorrHor, -lnTouchCorrVert, lnTouchCorrHor, lnTouchCorrVert);        
        }
      }
      grTouchAreaCanvas = new Rect();
    }
  }
  public TouchObject(TouchObject irSource) {
    super(irSource);
    gnOnTouchType = irSource.gnOnTouchType;
    // The correction rectangles are shared with the source by reference, while the touch area gets
    // its own Rect.
    grTouchAreaCorrectionScene = irSource.grTouchAreaCorrectionScene;
    grTouchAreaCorrectionCanvas = irSource.grTouchAreaCorrectionCanvas;
    if (irSource.grTouchAreaCanvas != null) grTouchAreaCanvas = new Rect(irSource.grTouchAreaCanvas);
  }
  public void doDraw(Canvas irCanvas) {
  }  
  public void recalculateMetrix() {
    // The parent runs first so that grDstRectCanvas is current before the touch area is built from
    // it.
    super.recalculateMetrix();
    if (gnOnTouchType != suParams.onTouchType_None) {
      // The no-offset mapping is used because the correction is a relative size, not a position in
      // the scene.
      grTouchAreaCorrectionCanvas = grOwner.sceneToCanvasRectNoOffset(grTouchAreaCorrectionScene);
      recalculateTouchArea(grDstRectCanvas);
    }
  }
  public void recalculateTouchArea(Rect irDrawRectCanvas) {
    if (grTouchAreaCanvas != null && grTouchAreaCorrectionCanvas != null) {
      // Example: a draw rectangle from 100 to 200 across with correction -5 and 5 gives a touch
      // area from 95 to 205.
      grTouchAreaCanvas.left = irDrawRectCanvas.left + grTouchAreaCorrectionCanvas.left;
      grTouchAreaCanvas.top = irDrawRectCanvas.top + grTouchAreaCorrectionCanvas.top;
      grTouchAreaCanvas.right = irDrawRectCanvas.right + grTouchAreaCorrectionCanvas.right;
      grTouchAreaCanvas.bottom = irDrawRectCanvas.bottom + grTouchAreaCorrectionCanvas.bottom;
    }
  }  
  public void onTouchDown(TouchGameEventDown irEvent) {
  }
  public void onTouchUp(TouchGameEventUp irEvent) {
  }
  public void saveState(Bundle orBundle) {
    // Only the touch fields are written here; saveState in PositionObject is not called from this
    // method.
    orBundle.putInt("onTouchType", gnOnTouchType);
    orBundle.putParcelable("touchAreaCorrectionScene", grTouchAreaCorrectionScene);
    orBundle.putParcelable("touchAreaCorrectionCanvas", grTouchAreaCorrectionCanvas);
    orBundle.putParcelable("touchAreaCanvas", grTouchAreaCanvas);
  }  
}
