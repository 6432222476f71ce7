/*
 * Turns the channel's events into the JSON results the game receives and into statistics reports.
 * Building any subclass registers the object with MainApplication as the SDK instance, the request
 * receiver and the activity lifecycle listener. initCommonSdkObject must run before any report is
 * made: it stores the game activity that report() reads for its device fields, and it builds the
 * plugins with that activity. A successful login or account change remembers the user id, which
 * later goes into pay reports and the logout result. The abstract subclass supplies the channel
 * calls, such as login and getAdCode.
 */
package com.beldaza;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;
import com.beldaza.models.PlayerData;
import com.beldaza.plugin.ZQBInternalAnalytics;
import com.beldaza.utils.DeviceUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common part of the SDK object: it registers itself with MainApplication when it is built,
 * keeps the game activity, turns the channel's results into the JSON the ElneraSdkListener gets,
 * and sends the statistics reports. Results carry the ZQCode in "Ext"."status"; init has
 * {"code","msg"}.
 */
public abstract class SdkCommonObject implements SdkBase, RequestBase, ActivityLifeListener {

    private static final String TAG = "SdkCommonObject";

    /**
     * Null until initCommonSdkObject or onActivityCreate sets it; isAppOnForeground calls methods
     * on it, so it must be set before that method is used.
     */
    private Activity parentActivity = null;
    /**
     * The user id of the last successful login or account change; cleared once a logout has been
     * reported.
     */
    private String lastUserId = null;

    /**
     * Registration runs before the subclass constructor body and its field initialisers, so
     * MainApplication can reach this object while the subclass fields are still unset.
     */
    public SdkCommonObject() {
        MainApplication.getInstance().setSdkInstance(this);
        MainApplication.getInstance().setRequestInstance(this);
        MainApplication.getInstance().setActivityLifeListener(this);
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    @Override
    public void initCommonSdkObject(Activity act) {
        // The activity is stored before initPlugins and report(), because report() reads it for
        // the ad code, MAC address and device id.
        parentActivity = act;
        PluginFactory.getInstance().initPlugins(act);
        ZQBInternalAnalytics.getInstance().activation(report());
    }

    @Override
    public void onActivityCreate(Activity activity) {
        parentActivity = activity;
    }

    @Override
    public void pay(PayData data) {
        // Only logs here; the game hears the outcome through onPaidRequest.
        Log.d(TAG, "pay " + data.getMyOrderId());
    }

    @Override
    public void uploadScore(String score, String time) {
        Log.d(TAG, "uploadScore " + score + " " + time);
    }

    @Override
    public void userUpLevel(PlayerData data) {
        Log.d(TAG, "userUpLevel " + data.getRoleName() + " " + data.getLevel());
    }

    @Override
    public void enterGame(PlayerData data) {
        Log.d(TAG, "enterGame " + data.getRoleName() + " " + data.getServerName());
    }

    @Override
    public void createRole(PlayerData data) {
        // The role id and level are ints turned into strings, so level 12 is sent as "12".
        ZQBInternalAnalytics.getInstance().createRole(report("act_server_id", data.getServerNo(),
                "act_server_name", data.getServerName(), "act_role_id", String.valueOf(data.getRoleId()),
                "act_role_name", data.getRoleName(), "act_role_level", String.valueOf(data.getLevel())));
    }

    @Override
    public String getPlatformId() {
        return getPropertiesByKey("PlatformId");
    }

    protected String getAppId() {
        return getPropertiesByKey("AppId");
    }

    protected String getAppKey() {
        return getPropertiesByKey("AppKey");
    }

    protected String getPropertiesByKey(String key) {
        return MainApplication.getInstance().getPropertiesByKey(key);
    }

    protected boolean isAppOnForeground() {
        // Returns true only when a running process has the game's package name and foreground
        // importance; a null process list gives false.
        ActivityManager activityManager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(parentActivity.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    // ====================== results to the game ======================

    public void onInitComplete(int code, String msg) {
        // onInitComplete(0, "ok") sends {"code":0,"msg":"ok"}, with the code as a number, unlike
        // the string status in the other results.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener().onInitComplete(json.toString());
    }

    public void onLoginedRequest(LoginData data, int code) {
        // Only CODE_LOGIN_SUCCESS updates lastUserId and sends the login report. The listener
        // hears every code with the data's fields, so data must be non-null even when the login
        // fails.
        if (code == ZQCode.CODE_LOGIN_SUCCESS) {
            lastUserId = data.getUserId();
            ZQBInternalAnalytics.getInstance().login(report("act_user_id", data.getUserId(), "act_user_name", data.getUsername()));
        }
        listener().onLoginResult(result(code, null, "UserId", data.getUserId(), "UserName", data.getUsername(), "SessionId", data.getSessionId()));
    }

    public void onChangeAccountRequest(LoginData data, int code) {
        // Same as login, but a successful account change sends no statistics report.
        if (code == ZQCode.CODE_CHANGEACCOUNT_SUCCESS) {
            lastUserId = data.getUserId();
        }
        listener().onChangeAccountResult(result(code, null, "UserId", data.getUserId(), "UserName", data.getUsername(), "SessionId", data.getSessionId()));
    }

    public void onPaidRequest(PayData data, int code) {
        // The report uses lastUserId, so a payment before any login leaves act_user_id out,
        // because a null value is dropped.
        if (code == ZQCode.CODE_PAY_SUCCESS) {
            ZQBInternalAnalytics.getInstance().pay(report("act_user_id", lastUserId, "act_order_id", data.getMyOrderId(),
                    "act_product_id", data.getProductId(), "act_product_name", data.getProductName(),
                    "act_amount", String.valueOf(data.getProductRealPrice())));
        }
        // The order's ex entries go into "Ext" next to the status, and a "status" key in ex is
        // overwritten by the code. A real price of 600 is sent as "600".
        listener().onPayResult(result(code, data.getEx(), "MyOrderId", data.getMyOrderId(), "ProductName", data.getProductName(),
                "ProductRealPrice", String.valueOf(data.getProductRealPrice())));
    }

    /**
     * Reports the logout with the uid that was logged in.
     */
    public void onLogoutRequest(int code) {
        // The result is built before lastUserId is cleared, so it carries the departing user id; a
        // second logout in a row reports none.
        listener().onLogoutResult(result(code, null, "UserId", lastUserId));
        lastUserId = null;
    }

    protected void onExitAppRequest() {
        listener().onExitAppResult();
    }

    @Override
    public void onRequest(String name, String json) {
        // Only "onResult" is passed on; any other name is ignored.
        if ("onResult".equals(name)) {
            listener().onResult(json);
        }
    }

    private ElneraSdkListener listener() {
        // Looked up on every call, so each result goes to whichever listener MainApplication holds
        // at that moment.
        return MainApplication.getInstance().getElneraSdkListener();
    }

    /**
     * {fields..., "Ext": {ex..., "status": "code"}}; null values are left out.
     */
    private String result(int code, Map<String, String> ex, String... fields) {
        // Fields are read as key/value pairs, and an odd trailing key is skipped. For example,
        // result(5, null, "UserId", "u1", "UserName", null) gives
        // {"UserId":"u1","Ext":{"status":"5"}}.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < fields.length; i += 2) {
                json.put(fields[i], fields[i + 1]);
            }
            // new JSONObject(ex) copies the map's entries, so adding "status" leaves the order's
            // own map untouched.
            JSONObject ext = ex == null ? new JSONObject() : new JSONObject(ex);
            ext.put("status", String.valueOf(code));
            json.put("Ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * A statistics report: the common fields of MainApplication.uploadErrorData plus the given
     * ones.
     */
    private String report(String... fields) {
        JSONObject json = new JSONObject();
        try {
            // Milliseconds since the epoch, sent as a string.
            json.put("act_time", new Date().getTime() + "");
            json.put("act_platform_id", getPlatformId());
            json.put("act_cp_id", getPropertiesByKey("ZQCPID"));
            json.put("act_adcode", getAdCode(parentActivity));
            json.put("act_game_id", MainApplication.getInstance().getServerAppId());
            json.put("act_system", "android " + DeviceUtils.getReleaseVersion());
            json.put("act_phone_info", DeviceUtils.getProductInfo());
            json.put("act_mac_address", DeviceUtils.getMacAddressInfo(parentActivity));
            json.put("act_unique_id", DeviceUtils.getDeviceID(parentActivity));
            // The given fields are written after the common ones, so a key that repeats a common
            // field overwrites it.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                json.put(fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // ====================== the game activity's lifecycle ======================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Ignores the bundle and passes the stored activity to onActivityCreate, which reaches a
        // subclass override if there is one.
        onActivityCreate(parentActivity);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        // Resume maps to onGameResume, stop (not pause) to onGameFade and destroy to
        // onActivityDestroy; the other lifecycle calls do nothing here.
        onGameResume();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        onGameFade();
    }

    @Override
    public void onDestroy() {
        onActivityDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
