/*
 * Holds shared plugin-type codes, eleven distinct ints numbered 1 through 11, and one analytics
 * endpoint address. All are compile-time constants that Java inlines into the classes reading
 * them, so changing a value means recompiling those classes. IAnalytics copies the analytics code,
 * 5, into its PLUGIN_TYPE.
 */
package com.beldaza;

public class Constants {
    public static final int PLUGIN_TYPE_USER      = 1;
    public static final int PLUGIN_TYPE_PAY       = 2;
    public static final int PLUGIN_TYPE_PUSH      = 3;
    public static final int PLUGIN_TYPE_SHARE     = 4;
    public static final int PLUGIN_TYPE_ANALYTICS = 5;
    public static final int PLUGIN_TYPE_DOWNLOAD = 6;
    public static final int PLUGIN_TYPE_FEEDBACK = 7;
    public static final int PLUGIN_TYPE_UPDATE = 8;
    public static final int PLUGIN_TYPE_REYUN = 9;
    public static final int PLUGIN_TYPE_TD = 10;
    public static final int PLUGIN_TYPE_TOUTIAO = 11;

    public static final String INTERNAL_ANALYTICS_URL = "https://stats.example";
}
