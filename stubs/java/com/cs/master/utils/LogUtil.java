package com.cs.master.utils;

import android.util.Log;

/**
 * Stand-in for the CS Master host SDK's log (which cannot be had).
 */
public class LogUtil {

	public static void i(String msg) {
		Log.i("CSMaster", msg);
	}
}
