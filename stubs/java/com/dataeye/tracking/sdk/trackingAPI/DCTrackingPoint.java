package com.dataeye.tracking.sdk.trackingAPI;

/**
 * Stand-in for the DataEye tracking SDK's events (which cannot be had): each is recorded in
 * DCTrackingAgent.CALLS.
 */
public class DCTrackingPoint {

	public static void createAccount(String accountId) {
		DCTrackingAgent.record("createAccount", accountId);
	}

	public static void login(String accountId) {
		DCTrackingAgent.record("login", accountId);
	}

	public static void paymentSuccess(String orderId, double amount, String currency, String payType) {
		DCTrackingAgent.record("paymentSuccess", orderId, amount, currency, payType);
	}
}
