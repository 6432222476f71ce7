/*
 * Reports Reyun tracking events through one shared instance. initSDK must run first: it reads the
 * app id, debug flag and channel from MainApplication properties and starts Tracking. A channel
 * code embedded in the installed package overrides the configured channel. The event methods pass
 * only some of their arguments to Tracking, and exitSdk ends the session.
 */
package com.beldaza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.reyun.tracking.common.ReYunConst;
import com.reyun.tracking.sdk.Tracking;
import com.beldaza.MainApplication;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reyun sdk.
 * 热云SDK
 */
public class ReyunAnalyticsSDK {

    public String TAG = ReyunAnalyticsSDK.class.getSimpleName();

    private static ReyunAnalyticsSDK instance = null;
    private String channelId = null;

    public static ReyunAnalyticsSDK getInstance() {
        if (instance == null) {
            instance = new ReyunAnalyticsSDK();
        }
        return instance;
    }

    public void initSDK(Activity act) {
        Log.d(TAG, "reyun analytics initSDK");
        channelId = MainApplication.getInstance().getPropertiesByKey("ReYunChannelId");
        // A non-empty ad code from the package takes precedence over the ReYunChannelId property.
        // getAdCode returns "" rather than null when it finds nothing, so TextUtils.isEmpty covers
        // the no-code case.
        if (!TextUtils.isEmpty(getAdCode(act))) {
            channelId = getAdCode(act);
        }
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing
        // property (null) or any other text turns debug mode off.
        ReYunConst.DebugMode = Boolean.parseBoolean(MainApplication.getInstance().getPropertiesByKey("ReYunDebugMode"));

        Log.d(TAG, "channel:" + channelId);
        Tracking.initWithKeyAndChannelId(act, MainApplication.getInstance().getPropertiesByKey("ReYunAppId"), channelId);
    }

    /**
     * Only userId is forwarded; the account type, age, server and role arguments are ignored.
     */
    public void register(String userId, String accountType, String age, String serverId, String roleName) {
        Tracking.setRegisterWithAccountID(userId);
    }

    public void login(String userId, int level, String serverId, String age, String roleName) {
        Tracking.setLoginSuccessBusiness(userId);
    }

    /**
     * Only the first four arguments reach Tracking; the virtual coin amount, item name and item
     * count are dropped.
     */
    public void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
        Tracking.setPaymentStart(transactionId, paymentType, currencyType, currencyAmount);
    }

    /**
     * As in setPaymentStart, the item fields and level are not forwarded.
     */
    public void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount, int level) {
        Tracking.setPayment(transactionId, paymentType, currencyType, currencyAmount);
    }

    public void exitSdk() {
        Tracking.exitSdk();
    }

    /**
     * Opens the installed APK at sourceDir as a zip and returns the name suffix of the first entry
     * containing "META-INF/adcode_". For example, an entry "META-INF/adcode_x12" yields "x12". If
     * nothing matches or the archive cannot be read, it returns "".
     */
    private String getAdCode(Context context) {
        String channelId = null;
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.contains("META-INF/adcode_")) {
                    channelId = entryName.replace("META-INF/adcode_", "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channelId == null || channelId.length() <= 0 ? "" : channelId;
    }
}
