/*
 * Static wrappers over Android's Log and System.out that drop null messages and filter by one
 * public threshold, LOWEST_LOG_LEVEL, compared against fixed per-level numbers from 1 (print) to 6
 * (error).
 */
package com.beldaza.utils;

import android.util.Log;

public class Logger {
    /**
     * A call logs only if its level number is at least this threshold; at 0 every level passes,
     * while setting it to 4 suppresses s (1), v (2) and d (3) and keeps i, w and e.
     */
    public static int LOWEST_LOG_LEVEL      = 0;
    private static int printLevel           = 1;
    private static int verboseLevel         = 2;
    private static int debugLevel           = 3;
    private static int infoLevel            = 4;
    private static int warnLevel            = 5;
    private static int errorLevel           = 6;

    public static void d(String tagName, String message) {
        if (message != null) {
            if (LOWEST_LOG_LEVEL <= debugLevel) {
                Log.d(tagName, message);
            }
        }
    }
    
    public static void e(String tagName, String message) {
        if (message != null) {
            if (LOWEST_LOG_LEVEL <= errorLevel) {
                Log.e(tagName, message);
            }
        }
    }
    
    public static void i (String tagName, String message) {
        if (message != null) {
            if (LOWEST_LOG_LEVEL <= infoLevel) {
                Log.i (tagName, message);
            }
        }
    }
    
    /**
     * Writes to standard output with no tag rather than to the Android log.
     */
    public static void s(String message) {
        if (message != null) {
            if (LOWEST_LOG_LEVEL <= printLevel) {
                System.out.println(message);
            }
        }
    }
    
    public static void v(String tagName, String message) {
        if (message != null) {
            if (LOWEST_LOG_LEVEL <= verboseLevel) {
                Log.v (tagName, message);
            }
        }
    }
    
    public static void w (String tagName, String message) {
        if (message != null) {
            if (LOWEST_LOG_LEVEL <= warnLevel) {
                Log.w (tagName, message);
            }
        }
    }
}
