package com.elnera.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the device for a while (needs the VIBRATE permission).
 */
public class VibratorUtil {

	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Throws SecurityException without the VIBRATE permission.
		vibrator.vibrate(milliseconds);
	}
}
