package com.solletia.ecotales.forest.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over one private SharedPreferences file; every put commits synchronously.
 */
public class suSettings {
	private SharedPreferences grSettings;

	/**
	 * Class constructor
	 */
	public suSettings (Context irContext, String isPrefsName) {
		grSettings = irContext.getSharedPreferences (isPrefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Getting boolean preference using key and default value
	 */
	public boolean getBoolean (String isKey, boolean ibDefault) {
		return grSettings.getBoolean (isKey, ibDefault);
	}

	/**
	 * Puting boolean preference using key and value
	 */
	public void putBoolean (String isKey, boolean ibValue) {
		// Put Values
		SharedPreferences.Editor lrEditor = grSettings.edit();
		lrEditor.putBoolean (isKey,ibValue);
		lrEditor.commit();
	}

	/**
	 * Getting Int preference using key and default value
	 */
	public int getInt (String isKey, int inDefault) {
		return grSettings.getInt (isKey, inDefault);
	} 

	/**
	 * Puting int preference using key and value
	 */
	public void putInt (String isKey, int inValue) {
		// Put Values
		SharedPreferences.Editor lrEditor = grSettings.edit();
		lrEditor.putInt (isKey,inValue);
		lrEditor.commit();
	}

	/**
	 * Getting String preference using key and default value
	 */
	public String getString (String isKey, String isDefault) {
		return grSettings.getString (isKey, isDefault);
	} 

	/**
	 * Puting String preference using key and value
	 */
	public void putString (String isKey, String isValue) {
		// Put Values
		SharedPreferences.Editor lrEditor = grSettings.edit();
		lrEditor.putString (isKey,isValue);
		lrEditor.commit();
	}

	/**
	 * Getting Double preference using key and default value
	 */
	public double getDouble (String isKey, double inDefault) {
		// SharedPreferences has no double type, so doubles are stored as their long bit pattern. A
		// key written by putLong would be read back as those bits.
		return Double.longBitsToDouble (grSettings.getLong (isKey, Double.doubleToLongBits (inDefault)));
	} 

	/**
	 * Puting double preference using key and value
	 */
	public void putDouble (String isKey, double inValue) {
		// Put Values
		SharedPreferences.Editor lrEditor = grSettings.edit();
		// Raw and non-raw bits differ only for NaN, so the stored value and the default both
		// round-trip.
		lrEditor.putLong (isKey, Double.doubleToRawLongBits (inValue));
		lrEditor.commit();
	}
}
