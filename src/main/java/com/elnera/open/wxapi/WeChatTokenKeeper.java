/*
 * Saves and reloads a single WeChat token in a private preferences file, one key per field. Each
 * write overwrites the previous token.
 */
package com.elnera.open.wxapi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last WeChat token in the preferences "weChatToken".
 */
public class WeChatTokenKeeper {

	/**
	 * commit writes synchronously, so the token is stored when this returns.
	 */
	public static void writeAccessToken(Context context, WeChatToken token) {
		preferences(context).edit()
				.putString("openid", token.getOpenid())
				.putString("access_token", token.getAccessToken())
				.putString("refresh_token", token.getRefreshToken())
				.putLong("expires_in", token.getExpiresTime())
				.commit();
	}

	/** The stored token, or null when none is stored. */
	public static WeChatToken readAccessToken(Context context) {
		SharedPreferences sp = preferences(context);
		// The openid key marks a stored token. The other fields fall back to "" or 0 only when
		// their own key is missing.
		if (!sp.contains("openid")) {
			return null;
		}
		return new WeChatToken(sp.getString("openid", ""), sp.getString("access_token", ""),
				sp.getString("refresh_token", ""), sp.getLong("expires_in", 0));
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("weChatToken", Context.MODE_PRIVATE);
	}
}
