package com.tencent.tauth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the QQ sign-in SDK (Tencent's, which cannot be had): the sign-in service is not rebuilt.
 * login plays the QQ app's part at once: the one QQ user of this device grants the app, and the listener
 * hears of it with an openid (the same for an app id on every sign-in), a fresh access token and its
 * lifetime in seconds.
 */
public class Tencent {

	private static final long EXPIRES_IN = 90L * 24 * 3600;
	private static final Map<String, String> OPEN_IDS = new HashMap<String, String>();

	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		synchronized (OPEN_IDS) {
			openId = OPEN_IDS.get(appId);
			if (openId == null) {
				openId = mint();
				OPEN_IDS.put(appId, openId);
			}
		}
		accessToken = mint();
		expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
		JSONObject response = new JSONObject();
		try {
			response.put("openid", openId).put("access_token", accessToken).put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onComplete(response);
		return 0;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresIn() {
		return EXPIRES_IN;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	/** Sign-in answers at once in login, so no result comes back through an activity. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static String mint() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
