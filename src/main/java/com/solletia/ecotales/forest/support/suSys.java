package com.solletia.ecotales.forest.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class suSys {
	public static final String TAG = "suSys";

	/**
	 * Open this app's page in the Google Play app, or its web page when no app takes the market link.
	 */
	public static void showGooglePlayAppDetail (Activity irActivity) {
		String lsPackage = irActivity.getPackageName();
		try {
			irActivity.startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse ("market://details?id=" + lsPackage)));
		} catch (ActivityNotFoundException e) {
			Log.d (TAG, "no market app, opening the web page");
			irActivity.startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse ("https://play.google.com/store/apps/details?id=" + lsPackage)));
		}
	}
}
