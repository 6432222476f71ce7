package com.cs.master.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;

/**
 * Stand-in for the CS Master host SDK's base of a channel plug-in (which cannot be had); the host's server
 * is not rebuilt. The host calls the plug-in's lifecycle and API methods; the base keeps the game activity
 * and the callbacks. onGotUserInfo and onGotOrderInfo stand for the host's server: it keeps, in memory, the
 * users that channel logins gave it (first seen, session, orders made) and makes orders only for a user's
 * current session, each with its own id and access key.
 */
public abstract class CSMasterBaseSDK {

	private static final Map<String, User> USERS = new HashMap<String, User>();
	private static final AtomicLong ORDERS = new AtomicLong();

	public CSMasterConfig masterConfig = new CSMasterConfig();
	protected Activity mActivity;
	protected CSMasterCallBack<CSMasterGotUserInfo> loginCallBack;
	protected CSMasterCallBack<Bundle> payCallBack;

	public void onCreate(Context context) {
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}

	public void initGameActivity(Activity activity) {
		mActivity = activity;
	}

	public void onStart(Context context) {
	}

	public void onResume(Context context) {
	}

	public void onPause(Context context) {
	}

	public void onStop(Context context) {
	}

	public void onRestart(Context context) {
	}

	public void onDestroy(Context context) {
	}

	public void onNewIntent(Context context, Intent intent) {
	}

	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
	}

	public void destroySDK(Context context) {
	}

	public void login(Context context, CSMasterCallBack<CSMasterGotUserInfo> loginCallBack) {
		this.loginCallBack = loginCallBack;
	}

	public void doPayBySDK(Context context, CSMasterCpPayInfo payInfo, CSMasterCallBack<Bundle> payCallBack) {
		this.payCallBack = payCallBack;
	}

	public void submitUserInfo(Context context, CSMasterGameAction action, CSMasterPlatformSubUserInfo userInfo) {
	}

	public void setFloatViewSwitchAccountListener(Context context, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
	}

	public abstract String getChannelName();

	public abstract String getPlatformVersion();

	public abstract boolean hadPlatformQuitUI();

	public abstract void quit(Context context, CSMasterQuitCallBack quitCallBack);

	public abstract void logout(Context context, CSMasterCallBack<String> logoutCallBack);

	public abstract String[] getConfigKeys();

	/** The host's server takes a channel login (user_id, user_name, session_id) and answers with its user. */
	protected void onGotUserInfo(Activity activity, String channel, Map<String, String> params,
			CSMasterCallBack<CSMasterGotUserInfo> callBack) {
		String userId = params.get("user_id");
		if (userId == null || userId.isEmpty()) {
			callBack.onFailed(new CSMasterErrorInfo(-1, "no channel user"));
			return;
		}
		User user;
		synchronized (USERS) {
			user = USERS.get(channel + "/" + userId);
			if (user == null) {
				user = new User(System.currentTimeMillis() / 1000);
				USERS.put(channel + "/" + userId, user);
			}
			user.session = params.get("session_id");
		}
		JSONObject extra = new JSONObject();
		try {
			extra.put("accid", userId).put("account", params.get("user_name")).put("session", user.session);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		callBack.onSuccess(new CSMasterGotUserInfo(params.get("user_name"), String.valueOf(user.registerTime),
				user.orders, extra.toString()));
	}

	/** The host's server makes an order for a user's session (accid, session) and the purchase. */
	protected void onGotOrderInfo(Activity activity, String channel, CSMasterCpPayInfo payInfo,
			Map<String, Object> params, CSMasterCallBack<CSMasterGotPayInfo> callBack) {
		User user;
		synchronized (USERS) {
			user = USERS.get(channel + "/" + params.get("accid"));
			if (user == null || user.session == null || !user.session.equals(params.get("session"))) {
				callBack.onFailed(new CSMasterErrorInfo(-2, "session invalid"));
				return;
			}
			user.orders++;
		}
		String orderId = "CSM" + System.currentTimeMillis() + "-" + ORDERS.incrementAndGet();
		String createTime = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject ext = new JSONObject();
		try {
			ext.put("create_time", createTime)
					.put("ext", new JSONObject(params).toString())
					.put("sign", UUID.randomUUID().toString().replace("-", ""))
					.put("plat_order", payInfo.getTerminalId())
					// This stand-in host takes no payment notices.
					.put("notice_url", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		callBack.onSuccess(new CSMasterGotPayInfo(orderId, ext.toString()));
	}

	private static class User {
		final long registerTime;
		String session;
		int orders;

		User(long registerTime) {
			this.registerTime = registerTime;
		}
	}
}
