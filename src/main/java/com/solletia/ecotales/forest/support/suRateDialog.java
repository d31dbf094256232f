/*
 * Decides when to prompt for a rating by counting the distinct days on which checkRateDialog runs,
 * keeping its state in a private preferences file named "suRateDialog". Each call turns today into
 * a day number with currentDate and compares it with the stored lastCheckDate. On a new day it
 * increments runningDays, and once that reaches daysDelay (default 2) it starts the rating
 * activity, resets the count and sets the delay to 7. The other methods write to the same file: a
 * never-show flag, or a rating or message together with a requestSendData flag.
 */
package com.solletia.ecotales.forest.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.solletia.ecotales.forest.dialog.DialogRateActivity;
import com.solletia.ecotales.forest.presentation.MainActivity;

import java.util.Calendar;
import java.util.TimeZone;

public class suRateDialog {
	// debugging
	public static final String TAG = "suRateDialog";

	//  implement a time delay for showing the "Rate this app" dialog.
	public static int milisecToDays (long inMilisec) {
		// Integer division by 86,400,000 ms per day truncates to whole days, e.g. 172,800,000 ms
		// gives 2.
		return (int)(inMilisec / (1000 * 60 * 60 * 24));
	}
	
	public static int currentDate () {
		//  get current date
		Calendar lrCal = Calendar.getInstance();
		int 	 lnYear = lrCal.get(Calendar.YEAR);
		int 	 lnMonth = lrCal.get(Calendar.MONTH);
		int 	 lnDay   = lrCal.get(Calendar.DAY_OF_MONTH);

		//  set UTC (universal time now) and set date.
		lrCal.setTimeZone (TimeZone.getTimeZone("UTC"));
		// set keeps the current time-of-day fields, which stay under 24 hours, so reading the
		// local year, month and day as UTC still truncates to that same calendar date, whatever
		// the device's offset.
		lrCal.set(lnYear, lnMonth, lnDay);
		return milisecToDays(lrCal.getTimeInMillis());
	}
	
	public static void checkRateDialog (Activity irContext) {
		SharedPreferences lrSetting = irContext.getSharedPreferences("suRateDialog", Context.MODE_PRIVATE);
		boolean lbNeverShow = lrSetting.getBoolean ("neverShow", false);
		Log.d (TAG, "lbNeverShow: " + String.valueOf(lbNeverShow));

		if (lbNeverShow == false) {
			int lnDaysDelay = lrSetting.getInt ("daysDelay", 2);
			int lnCurrentDate = currentDate();
			// Defaulting to yesterday makes the very first call count as a new day.
			int lnLastCheckDate = lrSetting.getInt ("lastCheckDate", lnCurrentDate-1);
			int lnRunningDays   = lrSetting.getInt ("runningDays", 0);
			
			Log.d (TAG, "lnCurrentDate: " + String.valueOf(lnCurrentDate) + ", lnLastCheckDate: " + String.valueOf(lnLastCheckDate) + 
							", lnRunningDays: " + String.valueOf(lnRunningDays) + ", lnDaysDelay: " + String.valueOf(lnDaysDelay));
			//  if days are different then update the preferences
			if (lnLastCheckDate < lnCurrentDate) {
				//  edit prefs
				SharedPreferences.Editor lrEditor = lrSetting.edit();
				// With the default delay of 2, the first new day gives 1 and the second gives 2,
				// which shows the dialog.
				lnRunningDays += 1;
				//  if reach the maximum time to show the ask dialog then
				if (lnRunningDays >= lnDaysDelay) {
					showRateDialog (irContext);

					//  set wait period to 7 days.
					lrEditor.putInt ("daysDelay", 7);
					lnRunningDays = 0;
				}
				Log.d (TAG, "New values lnRunningDays: " + String.valueOf(lnRunningDays));
				// Saved only on a new day, so later calls on the same day change nothing.
				lrEditor.putInt ("lastCheckDate",  lnCurrentDate);
				lrEditor.putInt ("runningDays",    lnRunningDays);
				lrEditor.commit();
			}
		}
	}
	
	public static void setNeverShowAgain (Activity irContext) {
		Log.d (TAG, "setNeverShow");
		SharedPreferences lrSetting = irContext.getSharedPreferences("suRateDialog", Context.MODE_PRIVATE);
		SharedPreferences.Editor lrEditor = lrSetting.edit();
		lrEditor.putBoolean ("neverShow", true);
		lrEditor.commit();
	}

	public static void saveRateToSend (Activity irContext, int inRate) {
		Log.d (TAG, "saveRateToSend, rate: " + String.valueOf(inRate));
		
		SharedPreferences lrSetting = irContext.getSharedPreferences("suRateDialog", Context.MODE_PRIVATE);
		SharedPreferences.Editor lrEditor = lrSetting.edit();
		lrEditor.putInt ("rateToSend", inRate);
		lrEditor.putBoolean ("requestSendData", true);
		lrEditor.commit();
	}

	public static void saveMessageToSend (Activity irContext, String isMessage) {
		Log.d (TAG, "saveMessageToSend, msg: " + isMessage);
		
		SharedPreferences lrSetting = irContext.getSharedPreferences("suRateDialog", Context.MODE_PRIVATE);
		SharedPreferences.Editor lrEditor = lrSetting.edit();
		
		lrEditor.putString ("messageToSend", isMessage);
		lrEditor.putBoolean ("requestSendData", true);
		lrEditor.commit();
	}	
	
	public static void showRateDialog (Activity irContext) {
		//  Start activity to ask for rating.
		Intent lrIntent = new Intent (irContext, DialogRateActivity.class);

		// The outcome is returned to the calling activity under REQCODE_PLEASERATE.
		irContext.startActivityForResult (lrIntent, MainActivity.REQCODE_PLEASERATE);
	}
}
