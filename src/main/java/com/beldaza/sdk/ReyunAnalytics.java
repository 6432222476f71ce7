/*
 * Adapts the IReYunAnalytics calls to the ReyunAnalyticsSDK singleton and passes every argument
 * through unchanged.
 */
package com.beldaza.sdk;

import android.app.Activity;

import com.beldaza.IReYunAnalytics;
import com.beldaza.utils.Arrays;

public class ReyunAnalytics implements IReYunAnalytics {
	/**
	 * The names accepted by isSupportMethod; exitSdk is implemented but is not among them.
	 */
	private String[] supportedMethods = new String[] { "register", "login",
			"setPaymentStart", "setPayment" };

	public ReyunAnalytics(Activity context) {
		// Each new instance calls initSDK again on the same singleton with its activity.
		ReyunAnalyticsSDK.getInstance().initSDK(context);
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		// Answers from the four names above through Arrays.contain.
		return Arrays.contain(supportedMethods, methodName);
	}

	@Override
	public void register(String accountId, String accountType, String age,
			String serverId, String roleName) {
		ReyunAnalyticsSDK.getInstance().register(accountId, accountType, age,
				serverId, roleName);
	}

	@Override
	public void login(String accountId, int level, String serverId,
			String age, String roleName) {
		ReyunAnalyticsSDK.getInstance().login(accountId, level, serverId,
				age, roleName);
	}

	@Override
	public void setPaymentStart(String transactionId, String paymentType,
			String currencyType, float currencyAmount,
			float virtualCoinAmount, String iapName, int iapAmount) {
		ReyunAnalyticsSDK.getInstance().setPaymentStart(transactionId,
				paymentType, currencyType, currencyAmount, virtualCoinAmount,
				iapName, iapAmount);
	}

	@Override
	public void setPayment(String transactionId, String paymentType,
			String currencyType, float currencyAmount,
			float virtualCoinAmount, String iapName, int iapAmount, int level) {
		ReyunAnalyticsSDK.getInstance().setPayment(transactionId, paymentType,
				currencyType, currencyAmount, virtualCoinAmount, iapName,
				iapAmount, level);
	}

	@Override
	public void exitSdk() {
		ReyunAnalyticsSDK.getInstance().exitSdk();
	}
}
