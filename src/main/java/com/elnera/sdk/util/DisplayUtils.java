package com.elnera.sdk.util;

import android.content.Context;

/**
 * Converts dp and sp sizes to pixels of the running display.
 */
public class DisplayUtils {

	public static int dip2px(Context context, float dp) {
		// The + 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		// scaledDensity includes the user's font scale, so sp sizes follow the text size setting.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
