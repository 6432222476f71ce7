/*
 * Hooks into application startup to initialize TeaAgent analytics. It supplies the app name,
 * numeric app id and channel from MainApplication properties, plus a debug flag.
 * onProxyAttachBaseContext stores the context that onProxyCreate later uses, so the attach
 * callback must run first. As in ReyunAnalyticsSDK, an ad code found inside the installed package
 * replaces the configured channel.
 */
package com.beldaza.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.beldaza.IApplicationListener;
import com.beldaza.MainApplication;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TouTiaoProxyApplication implements IApplicationListener
{
    public String TAG = "UmengPushProxyApplication";

    /**
     * Set in onProxyAttachBaseContext and null until then. Both getAdCode and TeaConfigBuilder
     * read it during onProxyCreate.
     */
    private Context mContext = null;

    @Override
    public void onProxyCreate(Application application) {
        Log.d(TAG, "onProxyCreate");

        String appName = MainApplication.getInstance().getPropertiesByKey("TouTiaoAppName");
        String channel = MainApplication.getInstance().getPropertiesByKey("TouTiaoChannelId");
        if (!TextUtils.isEmpty(getAdCode(mContext))) {
            channel = getAdCode(mContext);
        }
        // Integer.parseInt throws NumberFormatException if the TouTiaoAppId property is absent or
        // not a plain integer, which stops onProxyCreate before TeaAgent.init runs.
        int appId = Integer.parseInt(MainApplication.getInstance().getPropertiesByKey("TouTiaoAppId"));

        Log.d(TAG, "channel:" + channel + " appid:" + appId);

        // INIT
        TeaAgent.init(TeaConfigBuilder.create(mContext)
                .setAppName(appName)
                .setChannel(channel)
                .setAid(appId)
                .createTeaConfig());
        // debug
        TeaAgent.setDebug( Boolean.parseBoolean(MainApplication.getInstance().getPropertiesByKey("TouTiaoDebugMode")));
    }

    @Override
    public void onProxyAttachBaseContext(Application application, Context context) {
        Log.d(TAG, "onProxyAttachBaseContext");
        mContext = context;
    }

    @Override
    public void onProxyConfigurationChanged(Application application, Configuration configuration) {
        Log.d(TAG, "onProxyConfigurationChanged");
    }

    /**
     * Returns the part after "META-INF/adcode_" in the name of the first matching APK entry. It
     * returns "" when no entry matches or the zip cannot be opened, and the finally block closes
     * the zip whenever it was opened.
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
