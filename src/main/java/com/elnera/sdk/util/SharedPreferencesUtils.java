package com.elnera.sdk.util;

import android.content.Context;

/**
 * Reads and writes flags in the application's preferences (e.g. "sp_first" / "isFirst") once init has
 * been given a context.
 */
public class SharedPreferencesUtils {
	private static Context sContext;

	public static void init(Context context) {
		// Keeps the application context, so that the static field holds no activity.
		sContext = context.getApplicationContext();
	}

	public static boolean getBoolean(String fileName, String key, boolean defValue) {
		// init must run first; until then sContext is null and this throws NullPointerException.
		return sContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void putBoolean(String fileName, String key, boolean value) {
		// commit() writes on the calling thread before returning.
		sContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
