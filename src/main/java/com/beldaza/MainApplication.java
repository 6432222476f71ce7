/*
 * Acts as a process-wide facade between the game and a platform SDK. Game calls such as login, pay
 * and role events go to the SdkBase registered with setSdkInstance, activity lifecycle calls go to
 * the registered ActivityLifeListener, and Application events go to listener objects built by
 * reflection from manifest meta-data names. Settings come from assets/appConfig.properties and
 * from an adcode taken from an APK entry name, and both feed the JSON reports handed to
 * ZQBInternalAnalytics. onAppAttachBaseContext must run first, since it supplies the Context and
 * fills the listener lists; the forwarding methods need their targets set beforehand.
 */
package com.beldaza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;
import com.beldaza.models.PlayerData;
import com.beldaza.plugin.ZQBInternalAnalytics;
import com.beldaza.utils.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 主Application类，该类是一个单例模式 通过getInstance() 获取。请通过initSdk()
 *              方法初始化，且等初始化完成后才能使用和调用该类。否则会出现异常。
 */

public class MainApplication {

    /**
     * Stays null until setSdkInstance; initSdk, getPlatformId and each game-call forwarder
     * dereference it directly, so they throw NullPointerException while it is unset.
     */
    private SdkBase sdkInstance = null;//sdk（SDK基类）对外唯一实例
    private ElneraSdkListener elneraSdkListener = null;//elneraSdkListener（请求回调）对外唯一实例

    /**
     * Cache for loadAdcode: null means not yet scanned; after one scan it holds the found suffix
     * or "", so later calls return without reopening the APK.
     */
    private String adcode = null;
    /**
     * Created lazily by getInstance without locking; the public constructor can still make
     * separate instances, which get their own fields but share the static listener lists.
     */
    private static MainApplication instance = null;
    private ActivityLifeListener activityLifeListener = null;
    private RequestBase requestInstance = null;

    /**
     * Set only by onAppAttachBaseContext. Until then getPropertiesByKey returns null because its
     * catch-all absorbs the failure, and loadAdcode, used by both upload methods, throws because
     * it reads the Context outside its try block.
     */
    private Context context = null;
    private Application application = null;

    /**
     * Static and ordered: getInstance creates it, onAppAttachBaseContext clears and refills it,
     * and each Application event reaches the entries in insertion order.
     */
    private static List<IApplicationListener> applicationListeners = null;

    /**
     * Stays null unless meta-data names ZQ_APPLICATION_PROXY_OTHER_NAME; the two proxy getters
     * then return null.
     */
    private static List<IApplicationOtherListener> applicationOtherListeners = null;
    private Bundle metaData = null;

    public MainApplication() {
    }

    /**
     * Also creates the shared listener list with initial capacity 2, which onAppAttachBaseContext
     * and the event methods use without a null check.
     */
    public static MainApplication getInstance() {
        if (instance == null) {
            instance = new MainApplication();
        }
        if (applicationListeners == null) {
            applicationListeners = new ArrayList<IApplicationListener>(2);
        }
        return instance;
    }

    /**
     * Falls back to "1" when the key is missing or its value is blank, both reported as ""; if the
     * file cannot be read the lookup gives null, "".equals(null) is false, and null is returned.
     */
    private String getCpId() {
        String cpid;
        if (!"".equals(getPropertiesByKey("ZQCPID"))) {
            cpid = getPropertiesByKey("ZQCPID");
        } else {
            cpid = "1";
        }
        return cpid;
    }

    /**
     * Takes the first APK entry whose name contains META-INF/adcode_ and keeps what remains after
     * removing that text, e.g. META-INF/adcode_1024 gives 1024. Entry order decides between
     * several matches, since the loop stops at the first; an unreadable APK is logged and yields
     * "".
     */
    private String loadAdcode(Context context) {
        if (this.adcode != null) {
            return this.adcode;
        }
        //获取apk的源文件
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try
        {
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while(entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.contains("META-INF/adcode_")) {
                    this.adcode = name.replace("META-INF/adcode_", "");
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
        // Normalizing to "" keeps the field non-null, so the early return above also covers APKs
        // without an adcode entry and no rescan happens.
        if (this.adcode == null || this.adcode.length() <= 0) {
            this.adcode = "";
        }
        return this.adcode;
    }

    /**
     * Builds one flat JSON report and passes it with the callback to ZQBInternalAnalytics for
     * sending. Each field falls back to "unknown" when its getter gives null or "", and each
     * getter runs twice, once to test and once to store. The time is epoch milliseconds as a
     * string, and data + "" turns a null message into "null". A JSONException is only logged, so a
     * partly filled object is still sent; a missing SdkBase makes getPlatformId throw, which is
     * not caught here.
     */
    public void uploadErrorData(final String data, final ZQBInternalAnalytics.InternalAnalyticsCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("act_time", new Date().getTime() + "");
            object.put("act_platform_id", getPlatformId());
            object.put("act_cp_id", (TextUtils.isEmpty(getCpId()) ? "unknown" : getCpId()));
            object.put("act_adcode", (TextUtils.isEmpty(loadAdcode(context)) ? "unknown" : loadAdcode(context)));
            object.put("act_game_id", (TextUtils.isEmpty(getServerAppId()) ? "unknown" : getServerAppId()));
            // No fallback: the value always starts with "android " followed by the release value.
            object.put("act_system", "android " + DeviceUtils.getReleaseVersion());
            object.put("act_phone_info", (TextUtils.isEmpty(DeviceUtils.getProductInfo()) ? "unknown" : DeviceUtils.getProductInfo()));
            object.put("act_mac_address", (TextUtils.isEmpty(DeviceUtils.getMacAddressInfo(context)) ? "unknown" : DeviceUtils.getMacAddressInfo(context)));
            object.put("act_unique_id", (TextUtils.isEmpty(DeviceUtils.getDeviceID(context)) ? "unknown" : DeviceUtils.getDeviceID(context)));
            object.put("act_error_msg", data + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZQBInternalAnalytics.getInstance().uploadErrorData(object.toString(), callback);
    }

    /**
     * Sends the same device and game fields as uploadErrorData plus the code as a string, e.g. 3
     * becomes "3", and the message; no callback is passed on.
     */
    public void uploadCustomData(final int code, final String data) {
        JSONObject object = new JSONObject();
        try {
            object.put("act_time", new Date().getTime() + "");
            object.put("act_platform_id", getPlatformId());
            object.put("act_cp_id", (TextUtils.isEmpty(getCpId()) ? "unknown" : getCpId()));
            object.put("act_adcode", (TextUtils.isEmpty(loadAdcode(context)) ? "unknown" : loadAdcode(context)));
            object.put("act_game_id", (TextUtils.isEmpty(getServerAppId()) ? "unknown" : getServerAppId()));
            object.put("act_system", "android " + DeviceUtils.getReleaseVersion());
            object.put("act_phone_info", (TextUtils.isEmpty(DeviceUtils.getProductInfo()) ? "unknown" : DeviceUtils.getProductInfo()));
            object.put("act_mac_address", (TextUtils.isEmpty(DeviceUtils.getMacAddressInfo(context)) ? "unknown" : DeviceUtils.getMacAddressInfo(context)));
            object.put("act_unique_id", (TextUtils.isEmpty(DeviceUtils.getDeviceID(context)) ? "unknown" : DeviceUtils.getDeviceID(context)));
            object.put("act_custom_code", code + "");
            object.put("act_custom_msg", data + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZQBInternalAnalytics.getInstance().uploadCustomData(object.toString());
    }

    public void getIsAntiAddiction() {
        this.getSdkInstance().getIsAntiAddiction();
    }

    /**
     * Order matters: the listener is stored first, so getElneraSdkListener already returns it
     * while initCommonSdkObject runs, and onCreate(null) runs last, passing a null Bundle to the
     * ActivityLifeListener, which must already be set.
     */
    public void initSdk(final Activity act, ElneraSdkListener listener) {
        setElneraSdkListener(listener);
        this.getSdkInstance().initCommonSdkObject(act);
        onCreate(null);
    }

    /**
     * login through createRole forward their arguments unchanged to the SdkBase, with no checks of
     * their own.
     */
    public void login() {
        this.getSdkInstance().login();
    }

    public void changeAccount() {
        this.getSdkInstance().changeAccount();
    }

    public void logout() {
        this.getSdkInstance().logout();
    }

    public void pay(PayData payData) {
        this.getSdkInstance().pay(payData);
    }

    public void uploadScore(String score, String time) {
        this.getSdkInstance().uploadScore(score, time);
    }

    public void showToolBar() {
        this.getSdkInstance().showToolBar();
    }

    public void destroyToolBar() {
        this.getSdkInstance().destroyToolBar();
    }

    public void onKeyBack() {
        this.getSdkInstance().onKeyBack();
    }

    public void userUpLevel(PlayerData data) {
        this.getSdkInstance().userUpLevel(data);
    }

    public void enterGame(PlayerData data) {
        this.getSdkInstance().enterGame(data);
    }

    public void createRole(PlayerData data) {
        this.getSdkInstance().createRole(data);
    }

    /**
     * Wraps the pair as JSON, e.g. code 0 and msg ok give {"code":0,"msg":"ok"}, and sends it
     * under the name onResult through the singleton's RequestBase, which setRequestInstance must
     * have supplied. The native onResult(String) below is a separate overload.
     */
    public void onResult(int code, String msg) {
        try {
            JSONObject object = new JSONObject();
            object.put("code", code);
            object.put("msg", msg);
            getInstance().getRequestInstance().onRequest("onResult", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consults only the first other-listener, because the loop body returns on its first pass; a
     * null or empty list gives null.
     */
    public Object getAppSystemService(Application application, String name) {
        if (applicationOtherListeners != null) {
            for (IApplicationOtherListener otherListener : applicationOtherListeners) {
                Log.e("MainApplication", "getAppSystemService 1:" + name);
                return otherListener.getProxySystemService(application, name);
            }
        }
        Log.e("MainApplication", "getAppSystemService 2:" + name);
        return null;
    }

    /**
     * Same first-entry rule as getAppSystemService: the first other-listener supplies the
     * Resources, and null comes back when none is registered.
     */
    public Resources getAppResources(Application application) {
        if (applicationOtherListeners != null) {
            for (IApplicationOtherListener otherListener : applicationOtherListeners) {
                Log.e("MainApplication", "getAppResources 1:");
                return otherListener.getProxyResources(application);
            }
        }
        Log.e("MainApplication", "getAppResources 2:");
        return null;
    }

    /**
     * Expects onAppAttachBaseContext to have filled the list; each listener gets onProxyCreate in
     * list order. createSdkCommonObject then loads and constructs GameSdkObject, and the instance
     * is not kept, so only the effects of loading and construction remain.
     */
    public void onAppCreate(Application application) {
        this.application = application;
        for (final IApplicationListener applicationListener : applicationListeners) {
            applicationListener.onProxyCreate(application);
        }
        createSdkCommonObject();
    }

    /**
     * Rebuilds the listener lists from manifest meta-data, then delivers attach to each listener.
     * Clearing first keeps a repeated call from doubling entries. Proxy names are added before the
     * game application, which therefore receives every callback after the proxies.
     */
    public void onAppAttachBaseContext(Application application, Context context) {
        this.application = application;
        this.context = context;
        applicationListeners.clear();
        PluginFactory.getInstance().loadPluginInfo(context);
        metaData = PluginFactory.getInstance().getMetaData(context);
        //=====================在插件中实现的application初始化=====================
        if (metaData.containsKey("ZQ_APPLICATION_PROXY_NAME")) {
            String zqApplication = metaData.getString("ZQ_APPLICATION_PROXY_NAME");
            // Names are comma-separated with no trimming: ".plugin.A,,com.x.B" yields two
            // listeners with the empty piece skipped, while " com.x.B" with a leading space fails
            // Class.forName and is dropped.
            String[] zqApplicationArray = zqApplication.split(",");
            for (String s : zqApplicationArray) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                Log.e("MainApplication", "add a new application listener:" + s);
                final IApplicationListener applicationListener = createApplicationListener(application, s);
                if (applicationListener != null) {
                    applicationListeners.add(applicationListener);
                }
            }
        }
        //=====================在游戏中实现的application初始化=====================
        if (metaData.containsKey("ZQ_Game_Application")) {
            // A single class name, not split on commas; a leading "." is expanded as for the proxy
            // names.
            String gameApplication = metaData.getString("ZQ_Game_Application");
            final IApplicationListener applicationListener = createApplicationListener(application, gameApplication);
            if (applicationListener != null) {
                Log.e("MainApplication", "add a game application listener:" + gameApplication);
                applicationListeners.add(applicationListener);
            }
        }
        //===========================其他的一些application实现=====================
        if (metaData.containsKey("ZQ_APPLICATION_PROXY_OTHER_NAME")) {
            if (applicationOtherListeners == null) {
                applicationOtherListeners = new ArrayList<IApplicationOtherListener>(2);
            }
            // Cleared only when this key is present; without it, entries from an earlier call
            // remain.
            applicationOtherListeners.clear();
            String zqApplicationOther = metaData.getString("ZQ_APPLICATION_PROXY_OTHER_NAME");
            String[] split = zqApplicationOther.split(",");
            for (String s : split) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                Log.e("MainApplication", "add a new application other listener:" + s);
                final IApplicationOtherListener applicationOtherListener = createApplicationOtherListener(application, s);
                if (applicationOtherListener != null) {
                    applicationOtherListeners.add(applicationOtherListener);
                }
            }
        }
        // Delivered only after both lists are complete, in the order the listeners were added.
        for (final IApplicationListener applicationListener : applicationListeners) {
            applicationListener.onProxyAttachBaseContext(application, context);
        }
    }

    /**
     * Only IApplicationListener entries receive this; the other-listeners do not.
     */
    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for (final IApplicationListener applicationListener : applicationListeners) {
            applicationListener.onProxyConfigurationChanged(application, newConfig);
        }
    }

    /**
     * A name starting with "." is resolved against ZQ_PACKAGE_FLAG. For example, ".plugin.Foo"
     * becomes "com.beldaza.plugin.Foo". The class needs a public no-argument constructor. On
     * any reflection failure the result is null.
     */
    private IApplicationOtherListener createApplicationOtherListener(Application application, String s) {
        IApplicationOtherListener otherListener = null;
        if (null != s && !SDKTools.isNullOrEmpty(s)) {
            String appName = s;
            if (appName.startsWith(".")) {
                appName = ZQ_PACKAGE_FLAG + appName;
            }
            try {
                Class<? extends IApplicationOtherListener> listenerClass
                        = (Class<? extends IApplicationOtherListener>) Class.forName(appName);
                otherListener = listenerClass.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return otherListener;
    }

    /**
     * Resolves names as createApplicationOtherListener does and returns null on the same
     * reflection failures.
     */
    private IApplicationListener createApplicationListener(Application application, String s) {
        IApplicationListener applicationListener = null;
        if (null != s && !SDKTools.isNullOrEmpty(s)) {
            String appName = s;
            if (appName.startsWith(".")) {
                appName = ZQ_PACKAGE_FLAG + appName;
            }

            try {
                Class<? extends IApplicationListener> listenerClass
                        = (Class<? extends IApplicationListener>) Class.forName(appName);
                // Needs a public no-argument constructor; a missing class or constructor is logged
                // and gives null, which onAppAttachBaseContext skips.
                applicationListener = listenerClass.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return applicationListener;
    }

    /**
     * Loads the fixed class com.beldaza.sdk.GameSdkObject by reflection; if it is absent or cannot
     * be constructed the error is logged and null is returned, so onAppCreate carries on without
     * it.
     */
    private SdkCommonObject createSdkCommonObject() {
        SdkCommonObject sdkCommonObject = null;
        String sdkObjectClassName = "com.beldaza.sdk.GameSdkObject";
        try {
            Class<?> sdkObjectClass = Class.forName(sdkObjectClassName);
            sdkCommonObject = (SdkCommonObject) sdkObjectClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return sdkCommonObject;
    }

    /**
     * Value of SAppId from appConfig.properties: "" when the key is absent, null when the file
     * cannot be read.
     */
    public String getServerAppId() {
        return getPropertiesByKey("SAppId");
    }

    /**
     * This and the following lifecycle methods log, then forward to the ActivityLifeListener with
     * no null check, so it must be set before the first call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MainApplication", "onActivityResult");
        getActivityLifeListener().onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d("MainApplication", "onCreate");
        getActivityLifeListener().onCreate(savedInstanceState);
    }

    public void onDestroy() {
        Log.d("MainApplication", "onDestroy");
        getActivityLifeListener().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        Log.d("MainApplication", "onNewIntent");
        getActivityLifeListener().onNewIntent(intent);
    }

    public void onPause() {
        Log.d("MainApplication", "onPause");
        getActivityLifeListener().onPause();
    }

    public void onRestart() {
        Log.d("MainApplication", "onRestart");
        getActivityLifeListener().onRestart();
    }

    public void onResume() {
        Log.d("MainApplication", "onResume");
        getActivityLifeListener().onResume();
    }

    public void onStart() {
        Log.d("MainApplication", "onStart");
        getActivityLifeListener().onStart();
    }

    public void onStop() {
        Log.d("MainApplication", "onStop");
        getActivityLifeListener().onStop();
    }

    // ============================================================================
    // == get/set
    // ============================================================================

    /**
     * 设置实体SDK对象，跟具不同SDK 理论应该继承自 SdkBase
     */
    public void setSdkInstance(SdkBase sdkInstance) {
        this.sdkInstance = sdkInstance;
    }

    /**
     * 获取实体SDK对象
     */
    public SdkBase getSdkInstance() {
        return sdkInstance;
    }

    /**
     * 获取PlatformId 平台id
     */
    public String getPlatformId() {
        // Delegates to the SdkBase, so it throws NullPointerException until setSdkInstance has
        // run; both upload methods depend on it.
        return this.getSdkInstance().getPlatformId();
    }

    /**
     * 设置sdk的回调接口，具体在 com.beldaza.ElneraSdkListener接口类中定义。
     */
    public void setElneraSdkListener(ElneraSdkListener elneraSdkListener) {
        this.elneraSdkListener = elneraSdkListener;
    }

    /**
     * 获取sdk的回调接口对象。
     */
    public ElneraSdkListener getElneraSdkListener() {
        return this.elneraSdkListener;
    }

    /**
     * 设置requestInstance 对象。
     */
    public void setRequestInstance(RequestBase requestInstance) {
        this.requestInstance = requestInstance;
    }

    /**
     * 获取requestInstance 对象（SDK对象）
     */
    public RequestBase getRequestInstance() {
        return this.requestInstance;
    }

    /**
     * 获取Application
     */
    public Application getApplication() {
        return application;
    }

    /**
     * 设置Activity生命周期监听接口（对外）
     */
    public void setActivityLifeListener(ActivityLifeListener activityLifeListener) {
        this.activityLifeListener = activityLifeListener;
    }

    /**
     * 获取Activity生命周期监听接口
     */
    public ActivityLifeListener getActivityLifeListener() {
        return this.activityLifeListener;
    }

    /**
     * 读取assets目录下的配置文件appConfig.properties
     */
    public String getPropertiesByKey(String key) {
        // Reopens and parses assets/appConfig.properties on every call, with no caching. A missing
        // key gives "", a present value is trimmed, and any failure, including a null Context, is
        // logged and gives null.
        Properties pro = new Properties();
        String value = null;
        try {
            try (InputStream in = context.getAssets().open("appConfig.properties")) {
                pro.load(in);
            }
            if (pro.getProperty(key) == null) {
                Log.d("MainApplication", "Properties is null:key" + key);
                value = "";
            } else {
                value = pro.getProperty(key).trim();
                // Properties.load(InputStream) decodes the file as ISO-8859-1, so UTF-8 text
                // written directly into it arrives as one char per byte; re-encoding as ISO-8859-1
                // restores the bytes and decoding as UTF-8 rebuilds the text. A three-byte Chinese
                // character comes in as three chars and leaves as one.
                value = new String(value.getBytes("ISO-8859-1"), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * These native methods get their bodies from a JNI library; calling one before that library is
     * loaded and linked throws UnsatisfiedLinkError.
     */
    public native void notifyGameLogined(LoginData loginData, int code);

    public native void notifyGamePaid(PayData payData, int code);

    public native void onLogoutResult(String previousUid);

    public native void onChangeAccountResult(String nowUid);

    public native void onInitComplete(String resultString);

    public native void onLoginResult(String resultString);

    public native void onPayResult(String resultString);

    /**
     * Overloads the Java onResult(int, String) above, which builds JSON and goes to RequestBase
     * instead.
     */
    public native void onResult(String resultString);

    public native void notifyGameLogout(int code);

    public native void exitApp(int code);

    /**
     * Prefix put before listener class names that start with "."; as a static constant, its place
     * after the methods does not matter.
     */
    private static final String ZQ_PACKAGE_FLAG = "com.beldaza";
}
