/*
 * Wraps TeaAgent and EventUtils in a lazily created singleton that sends register, login and
 * purchase events and forwards activity pause and resume. TeaAgent itself is configured in
 * TouTiaoProxyApplication.onProxyCreate, so initSDK here only logs.
 */
package com.beldaza.sdk;

import android.app.Activity;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

public class ToutiaoAnalyticsSDK {

    public String TAG = ToutiaoAnalyticsSDK.class.getSimpleName();

    private static ToutiaoAnalyticsSDK instance = null;

    public static ToutiaoAnalyticsSDK getInstance() {

        if (instance == null) {

            instance = new ToutiaoAnalyticsSDK();
        }

        return instance;
    }

    public void initSDK(Activity act) {

        Log.d(TAG, "toutiao analytics initSDK");
    }

    public void register(String loginType, boolean isSuc) {

        EventUtils.setRegister(loginType, isSuc);
    }

    public void login(String userId, String loginType, boolean isSuc) {

        // The user id is set before the login event, so that event is sent under the new id.
        TeaAgent.setUserUniqueID(userId);

        EventUtils.setLogin(loginType, isSuc);
    }

    /**
     * Resets the user id that login set back to null; nothing else is shut down.
     */
    public void exitSdk() {

        TeaAgent.setUserUniqueID(null);
    }


    public void setPurchase(String content_type, String content_name, String content_id, int content_num, String payment_channel, String currency, boolean is_success, int amout) {

        EventUtils.setPurchase(content_type, content_name, content_id, content_num, payment_channel, currency, is_success, amout);
    }

    //--- 公共方法
    public void onResume(Activity act) {

        TeaAgent.onResume(act);
    }

    public void onPause(Activity act) {


        TeaAgent.onPause(act);
    }

}
