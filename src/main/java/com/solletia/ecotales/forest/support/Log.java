/*
 * Forwards debug, info, warning and error messages to android.util.Log only when BuildConfig.DEBUG
 * is true; otherwise each call drops the message.
 */
package com.solletia.ecotales.forest.support;

import com.solletia.ecotales.forest.BuildConfig;

/**
 * The game's log: writes to android.util.Log only in a debug build.
 */
public class Log {

	/**
	 * The check sits inside the method, so callers still build their message strings even when
	 * nothing is written.
	 */
	public static void d (String isTag, String isMessage) {
		if (BuildConfig.DEBUG) android.util.Log.d (isTag, isMessage);
	}

	public static void i (String isTag, String isMessage) {
		if (BuildConfig.DEBUG) android.util.Log.i (isTag, isMessage);
	}

	public static void w (String isTag, String isMessage) {
		if (BuildConfig.DEBUG) android.util.Log.w (isTag, isMessage);
	}

	public static void e (String isTag, String isMessage) {
		if (BuildConfig.DEBUG) android.util.Log.e (isTag, isMessage);
	}
}
