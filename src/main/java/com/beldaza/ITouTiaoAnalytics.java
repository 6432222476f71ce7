/*
 * An analytics plugin: login, register and purchase each report success through a boolean. The
 * plugin is also told of the activity's pause and resume and of the SDK's exit.
 */
package com.beldaza;

import android.app.Activity;

/**
 * Toutiao analytics plugin (Constants.PLUGIN_TYPE_TOUTIAO).
 */
public interface ITouTiaoAnalytics extends IPlugin {
    public void exitSdk();

    public void login(String userId, String loginType, boolean isSuc);

    public void onPause(Activity act);

    public void onResume(Activity act);

    public void register(String loginType, boolean isSuc);

    public void setPurchase(String content_type, String content_name, String content_id, int content_num, String payment_channel, String currency, boolean is_success, int amout);
}
