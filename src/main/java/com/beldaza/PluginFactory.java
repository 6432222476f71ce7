package com.beldaza;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.beldaza.plugin.ZQBAnalytics;
import com.beldaza.plugin.ZQBFeedback;
import com.beldaza.plugin.ZQBInternalAnalytics;
import com.beldaza.plugin.ZQBReyunAnalytics;
import com.beldaza.plugin.ZQBShare;
import com.beldaza.plugin.ZQBTDAnalytics;
import com.beldaza.plugin.ZQBToutiaoAnalytics;
import com.beldaza.plugin.ZQBUpdate;

import java.io.InputStream;
import java.util.Properties;

/**
 * Builds the plugins named in assets/zqPlugins.properties (plugin type number = class name), each
 * with the game activity the SDK was started on, and reads the application's meta-data.
 */
public class PluginFactory {

    /**
     * Created lazily, with no locking in getInstance.
     */
    private static PluginFactory instance;
    /**
     * Starts empty, so initPlugin returns null until loadPluginInfo has run.
     */
    private Properties pluginInfo = new Properties();
    private Activity activity;

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * Reads the plugin table; a missing file leaves it empty, so every plugin stays absent.
     */
    public void loadPluginInfo(Context context) {
        Properties info = new Properties();
        try {
            InputStream in = context.getAssets().open("zqPlugins.properties");
            info.load(in);
            in.close();
        } catch (Exception e) {
            Log.e("PluginFactory", "no plugin info: " + e);
        }
        // The table is replaced even when loading failed, so a later call with the file missing
        // clears an earlier table.
        pluginInfo = info;
    }

    /**
     * The application's meta-data; an empty Bundle when there is none.
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData;
            }
        } catch (Exception e) {
            Log.e("PluginFactory", "no meta-data: " + e);
        }
        // A new empty Bundle on each call, so anything written to it is not kept.
        return new Bundle();
    }

    /**
     * Called once the game activity is known: keeps it for the plugins and initialises the
     * plugin facades.
     */
    public void initPlugins(Activity act) {
        // The activity is set first, so any initPlugin call made during the inits below builds
        // plugins with it.
        activity = act;
        ZQBShare.getInstance().init();
        ZQBAnalytics.getInstance().init();
        ZQBFeedback.getInstance().init();
        ZQBUpdate.getInstance().init();
        ZQBReyunAnalytics.getInstance().init();
        ZQBTDAnalytics.getInstance().init();
        ZQBToutiaoAnalytics.getInstance().init();
        ZQBInternalAnalytics.getInstance().init();
    }

    /**
     * A new instance of the class configured for the plugin type (Constants.PLUGIN_TYPE_*), built
     * with the game activity, or null when none is configured or it cannot be built.
     */
    public Object initPlugin(int type) {
        // The key is the type as a decimal string: type 3 reads property "3".
        String className = pluginInfo.getProperty(String.valueOf(type));
        // A name of only spaces passes this check, then fails in forName and yields null.
        if (SDKTools.isNullOrEmpty(className)) {
            return null;
        }
        try {
            // Properties keep trailing spaces in values, hence trim(). The class needs a public
            // constructor that takes exactly an Activity. If initPlugins has not run, that
            // Activity is null.
            return Class.forName(className.trim()).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            Log.e("PluginFactory", "plugin " + className + " not built", e);
            return null;
        }
    }
}
