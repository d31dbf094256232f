package com.solletia.ecotales.forest.presentation;

import android.content.res.XmlResourceParser;
import android.graphics.Rect;

import com.solletia.ecotales.forest.support.suXML;

/*
 * Stores an area where you can find trash
 * 
 * The area is stored in Scene coord
 */
public class TrashArea {
	/**
	 * Read from XML in scene coordinates.
	 */
	public Rect grTrashAreaScene;
	/**
	 * Set and clamped to the canvas by TrashAreaManager.recalculateMetrix.
	 */
	public Rect grTrashAreaCanvas;
	// Size of the area in canvas coord (width * height)
	public int gnArea;

	public TrashArea(XmlResourceParser irXLData) {
		grTrashAreaScene = suXML.xmlWHToRect(irXLData);
	}
	
	
	
}
