/*
 * Reads device facts: the Android release, the model name, the Wi-Fi MAC address and the telephony
 * device id. The two methods that take a Context catch any exception while reading and return ""
 * instead, so callers need no error handling.
 */
package com.beldaza.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts for the statistics reports; a fact that cannot be read gives "".
 */
public class DeviceUtils {

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getProductInfo() {
        return Build.MODEL;
    }

    public static String getMacAddressInfo(Context context) {
        try {
            // The Wi-Fi service comes from the application context, not the passed context.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceID(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager makes this line throw, and the catch turns that into "".
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }
}
