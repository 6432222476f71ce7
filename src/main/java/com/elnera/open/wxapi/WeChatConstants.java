package com.elnera.open.wxapi;

import android.content.Context;

import com.elnera.sdk.util.PropertiesUtil;

import java.util.Properties;

/**
 * The WeChat login settings of the game (assets/thirdlogin.properties: WX_APP_ID, WX_APP_SECRET,
 * WX_SCOPE, WX_STATE), loaded into these fields when an instance is made.
 */
public class WeChatConstants {
	/**
	 * These are static and rewritten by each new instance. They stay null until an instance is
	 * made, and a missing key leaves null.
	 */
	public static String APP_ID;
	public static String APP_SECRET;
	public static String SCOPE;
	public static String STATE;

	public WeChatConstants(Context context) {
		Properties properties = PropertiesUtil.getProperties(context, "thirdlogin.properties");
		APP_ID = properties.getProperty("WX_APP_ID");
		APP_SECRET = properties.getProperty("WX_APP_SECRET");
		SCOPE = properties.getProperty("WX_SCOPE");
		STATE = properties.getProperty("WX_STATE");
	}
}
