package com.solletia.ecotales.forest.support;

import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.text.TextUtils;

public class suXML {
	/**
	 * Convert rect defined as width and height into regular rect.	 
	 */
	public static Rect xmlWHToRect (XmlResourceParser irXLData) {
		Rect lrRect = new Rect();
		lrRect.left   = irXLData.getAttributeIntValue (null, "left" , -1);
		lrRect.right  = lrRect.left + irXLData.getAttributeIntValue (null, "width" , 0);
		lrRect.top    = irXLData.getAttributeIntValue (null, "top" , -1);
		lrRect.bottom = lrRect.top  + irXLData.getAttributeIntValue (null, "height", 0);

		return lrRect;
	}
	
	/**
	 * Read rect for HUD; right and bottom keep the raw width and height.
	 */
	public static Rect xmlWHToRectHUD (XmlResourceParser irXLData) {
		Rect lrRect = new Rect();
		lrRect.left   = irXLData.getAttributeIntValue (null, "left" , -1);
		lrRect.right  = irXLData.getAttributeIntValue (null, "width" , 0);
		lrRect.top    = irXLData.getAttributeIntValue (null, "top" , -1);
		lrRect.bottom = irXLData.getAttributeIntValue (null, "height", 0);

		return lrRect;
	}

	/**
	 * Convert rect defined as width and height into regular rect.
	 * Attribute names are now custom
	 */
	public static Rect xmlWHToRect (XmlResourceParser irXLData, String isAttrPrefix) {
		Rect lrRect = new Rect();
		lrRect.left   = irXLData.getAttributeIntValue (null, isAttrPrefix + "Left" , -1);
		lrRect.right  = lrRect.left + irXLData.getAttributeIntValue (null, isAttrPrefix + "Width" , 0);
		lrRect.top    = irXLData.getAttributeIntValue (null, isAttrPrefix + "Top" , -1);
		lrRect.bottom = lrRect.top  + irXLData.getAttributeIntValue (null, isAttrPrefix + "Height", 0);

		return lrRect;
	}
	
	/**
	 * Read rect for HUD; right and bottom keep the raw width and height.
	 * Attribute names are now custom
	 */
	public static Rect xmlWHToRectHUD (XmlResourceParser irXLData, String isAttrPrefix) {
		Rect lrRect = new Rect();
		lrRect.left   = irXLData.getAttributeIntValue (null, isAttrPrefix + "Left" , -1);
		lrRect.right  = irXLData.getAttributeIntValue (null, isAttrPrefix + "Width" , 0);
		lrRect.top    = irXLData.getAttributeIntValue (null, isAttrPrefix + "Top" , -1);
		lrRect.bottom = irXLData.getAttributeIntValue (null, isAttrPrefix + "Height", 0);

		return lrRect;
	}
	
	/**
	 * Convert rect defined as left, right, top, bottom.
	 * Attribute names are now custom
	 */
	public static Rect xmlToRect (XmlResourceParser irXLData, String isAttrPrefix) {
		Rect lrRect = new Rect();
		lrRect.left   = irXLData.getAttributeIntValue (null, isAttrPrefix + "Left" , 0);
		lrRect.right  = irXLData.getAttributeIntValue (null, isAttrPrefix + "Right" , 0);
		lrRect.top    = irXLData.getAttributeIntValue (null, isAttrPrefix + "Top" , 0);
		lrRect.bottom = irXLData.getAttributeIntValue (null, isAttrPrefix + "Bottom", 0);

		return lrRect;
	}
	
	/**
	 * Convert raw data from XML into int value
	 */
	public static int onTouchTypeToInt (String isValue) {
		int lnResult = suParams.onTouchType_None;

		if (TextUtils.isEmpty(isValue) == false) {
			if (isValue.equals ("down")) lnResult = suParams.onTouchType_Down;
			else
			   if (isValue.equals ("up")) lnResult = suParams.onTouchType_Up;
			else
				if (isValue.equals ("both")) lnResult = suParams.onTouchType_Both;
		}
		return lnResult;
	}
	
	/**
	 * Convert raw data from XML into int value
	 */
	public static int posTypeToInt (String isValue) {
		int lnResult = suParams.posType_Standard;

		// TextUtils.equals accepts null, so a missing attribute gives posType_Standard.
		if (TextUtils.equals (isValue, "HUD")) 
			lnResult = suParams.posType_HUD;
		
		return lnResult;
	}
	
	/**
	 * Convert raw data from XML into int value
	 */
	public static int textAlignToInt (String isValue) {
		// Any value other than an exact "right" or "center", including null, gives left alignment.
		int lnResult = suParams.textAlign_Left;

		if      (TextUtils.equals (isValue, "right"))  lnResult = suParams.textAlign_Right;
		else if (TextUtils.equals (isValue, "center")) lnResult = suParams.textAlign_Center;

		return lnResult;
	}
}
