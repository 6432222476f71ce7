/*
 * An analytics plugin that records the account, a charge request by order id and the charge's
 * later success. It is also told of the activity's pause and resume.
 */
package com.beldaza;

import android.app.Activity;

/**
 * TalkingData analytics plugin (Constants.PLUGIN_TYPE_TD).
 */
public interface ITDAnalytics extends IPlugin {
    public void account(String accountId, int accountType, String accountName, String gameServer);

    public void onChargeRequest(String orderId, String item, String currencyType, double currencyAmount, double virtualCurrencyAmount, String paymentType);

    public void onChargeSuccess(String pid);

    public void onPause(Activity activity);

    public void onResume(Activity activity);
}
