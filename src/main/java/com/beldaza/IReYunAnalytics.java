/*
 * An analytics plugin: login, registration and payments each carry the account, server and role. A
 * payment is reported in two calls, setPaymentStart and then setPayment, each keyed by a
 * transaction id.
 */
package com.beldaza;

/**
 * Reyun analytics plugin (Constants.PLUGIN_TYPE_REYUN).
 */
public interface IReYunAnalytics extends IPlugin {
    public void exitSdk();

    public void login(String accountId, int level, String serverId, String age, String roleName);

    public void register(String accountId, String accountType, String age, String serverId, String roleName);

    public void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount, int level);

    public void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount);
}
