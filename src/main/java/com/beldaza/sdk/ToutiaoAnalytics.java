/*
 * Adapts the ITouTiaoAnalytics interface to the ToutiaoAnalyticsSDK singleton. The constructor
 * runs initSDK, and each event and lifecycle method forwards its arguments unchanged to the
 * matching singleton method.
 */
package com.beldaza.sdk;

import android.app.Activity;

import com.beldaza.ITouTiaoAnalytics;
import com.beldaza.utils.Arrays;

public class ToutiaoAnalytics implements ITouTiaoAnalytics {

    /**
     * Names reported by isSupportMethod; setPaymentStart and setPayment have no counterpart here.
     */
    private String[] supportedMethods = {

            "register",
            "login",
            "setPaymentStart",
            "setPayment",
            "setPurchase"
    };

    /**
     * All adapters share one singleton, so constructing a second adapter runs initSDK on it again.
     */
    public ToutiaoAnalytics(Activity act) {

        ToutiaoAnalyticsSDK.getInstance().initSDK(act);
    }

    //--- 公共方法
    @Override
    public boolean isSupportMethod(String methodName) {

        // Uses an exact, case-sensitive name match through Arrays.contain, so a caller can test
        // for a method before calling it. A null name returns false.
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void exitSdk() {
        ToutiaoAnalyticsSDK.getInstance().exitSdk();
    }

    @Override
    public void login(String userId, String loginType, boolean isSuc) {
        ToutiaoAnalyticsSDK.getInstance().login(userId, loginType, isSuc);
    }

    @Override
    public void onPause(Activity act) {
        ToutiaoAnalyticsSDK.getInstance().onPause(act);
    }

    @Override
    public void onResume(Activity act) {
        ToutiaoAnalyticsSDK.getInstance().onResume(act);
    }

    @Override
    public void register(String loginType, boolean isSuc) {
        ToutiaoAnalyticsSDK.getInstance().register(loginType, isSuc);
    }

    @Override
    public void setPurchase(String content_type, String content_name, String content_id, int content_num, String payment_channel, String currency, boolean is_success, int amout) {
        ToutiaoAnalyticsSDK.getInstance().setPurchase(content_type, content_name, content_id, content_num, payment_channel, currency, is_success, amout);
    }

}
