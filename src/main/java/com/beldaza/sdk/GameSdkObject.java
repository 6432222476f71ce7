/*
 * Connects the game's SDK-neutral calls (login, account switch, logout, pay, exit, floating
 * toolbar) to ElneraSDK and turns the SDK's callbacks into ZQCode results for the shared base.
 * Setup happens in onActivityCreate: it reads the app id, key, channel and server id, sets the
 * screen orientation, reports init success or failure and opens the "sp" preferences. loginFinish
 * later reads those preferences, so it relies on that setup having run. The mode field, set by
 * login or switchAccount, decides whether loginFinish reports a login or an account change. pay
 * keeps its PayData so that payFinish can report the same order and send the DCTrackingPoint
 * payment event.
 */
package com.beldaza.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.beldaza.MainApplication;
import com.beldaza.SdkBase;
import com.beldaza.SdkCommonObject;
import com.beldaza.ZQCode;
import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;
import com.elnera.sdk.role.elneraSDKUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Bridges the shared SDK base to the elnera SDK; most calls hop to the UI thread of the parent
 * activity, and the SDK reports back through the ElneraSDKInterface callbacks below.
 */
public class GameSdkObject extends SdkCommonObject implements
		ElneraSDKInterface, Serializable {
	private static final String TAG = GameSdkObject.class.getSimpleName();
	boolean restartWhenSwitchAccount = false;

	/**
	 * Set true only when onActivityCreate finds both the app id and the app key non-empty.
	 */
	private boolean initFlag = false;

	/** Mode 1 is a first login (login()), mode 2 an account switch (changeAccount(), the user centre). */
	private int mode = 1;

	/**
	 * Filled by a successful loginFinish; pay sends its username as the account id, or null before
	 * any successful login.
	 */
	private LoginData loginData = null;
	/**
	 * Set by pay and read by payFinish, so payFinish expects a pay call to have come first.
	 */
	private PayData payData = null;

	private SdkBase.LoginCode loginCode = null;
	/**
	 * Read from the ServerId property in onActivityCreate and passed on to ElneraSDK.pay.
	 */
	private String serverId = null;
	private String cachedAdCode = null;

    private boolean gameInForeground = true;
	
	@Override
	public SdkBase.LoginCode getLoginCode() {
		return SdkBase.LoginCode.Success;
	}

	@Override
	public void onApplicationStart(Application application) {

	}

	@Override
	public void onApplicationTerminate() {

	}

	@Override
	public void onActivityDestroy() {
		// Starts the SDK's exit flow on teardown; the outcome comes back through exitGameFinish or
		// exitGameCancel.
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ElneraSDK.exitGame(getParentActivity(), GameSdkObject.this);

			}
		});
		
		
	}

	@Override
	public void onGameFade() {
		// Clears the flag only when the app has really left the foreground, not on every fade.
		if (!isAppOnForeground()) {
			gameInForeground = false;
		}
	}

	@Override
	public void onGameResume() {
		if (!gameInForeground) {
			gameInForeground = true;
		}
	}

	@Override
	public void onActivityCreate(Activity activity) {
		super.onActivityCreate(activity);
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				String appId = getAppId();
				String promotionChannel = getAdCode(getParentActivity());
				String gameMark = getPropertiesByKey("GameMark");
				String appKey = getAppKey();
				serverId = getPropertiesByKey("ServerId");
				 ZqDebug.canDebug = false;
				ElneraSDK.initformInfo(appId, promotionChannel, gameMark, appKey, "0");
				/**
				 * 设置屏幕方式：1，表示竖屏；2，表示横屏
				 *  */
				ElneraSDK.setScreenAndStatus(2, false);
				String ori = MainApplication.getInstance().getPropertiesByKey("orientation");
				if("portrait".equals(ori)){
					ElneraSDK.setScreenAndStatus(1 , false);
				}
				elneraSDKUtil.elneRa_getlanuchTime();
				// Without the game id and app key no request to the platform can be signed.
				if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
					onInitComplete(ZQCode.CODE_INIT_FAIL, "init fail");
				} else {
					initFlag = true;
					onInitComplete(ZQCode.CODE_INIT_SUCCESS, "init success");
				}

				// Tracking is started whether or not init succeeded.
				DCTrackingAgent.initWithAppIdAndChannelId(getParentActivity(),
						getPropertiesByKey("DataEyeAppId"),
						getPlatformId());
				
				// Assigned last in this runnable; loginFinish reads prefs, so a login callback
				// must arrive after this has run.
				prefs = getParentActivity().getSharedPreferences("sp",Context.MODE_PRIVATE);
			}
		});
		
	}

	private SharedPreferences prefs;

	/**
	 * 用户调用登录
	 */
	@Override
	public void login() {
		mode = 1;
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/*
				 * 设置获取进入游戏的时间
				 */
				elneraSDKUtil.elneRa_getlanuchTime();
				// Passes false where switchAccount passes true; the result arrives in loginFinish
				// while mode is 1.
				ElneraSDK.login(getParentActivity(), false, GameSdkObject.this);

			}
		});

	}

	@Override
	public void showToolBar() {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ElneraSDK.viewFloatMenu(getParentActivity(), 0, true,
						GameSdkObject.this);
			}
		});

	}

	@Override
	public void destroyToolBar() {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ElneraSDK.closeFloatMenu();			
			}
		});
	}

	@Override
	public void logout() {
	getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ElneraSDK.loginOut(getParentActivity(), GameSdkObject.this);
				}
		});
	}

	/**
	 * Pairs a window manager with the view added to it, so that the view can be removed later.
	 */
	class FloatViewInfo {
		private WindowManager windowManager;
		private ImageView floatView;

		public FloatViewInfo(WindowManager windowManager, ImageView floatView) {
			super();
			this.windowManager = windowManager;
			this.floatView = floatView;
		}

		public void removeFloatView() {
			windowManager.removeView(floatView);
		}
	}

	@Override
	public String getAdCode(Context context) {
		// Both a found code and the empty fallback are cached, so later calls skip the APK scan.
		if (cachedAdCode != null) {
			return cachedAdCode;
		}

		String sourceDir = context.getApplicationInfo().sourceDir;

		ZipFile zipFile = null;
		try {
			// Opens the installed APK as a zip archive to look for a marker entry.
			zipFile = new ZipFile(sourceDir);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = entries.nextElement();
				String name = zipEntry.getName();
				// For example, an entry "META-INF/adcode_1001" yields the code "1001"; the first
				// match wins.
				if (name.contains("META-INF/adcode_")) {
					cachedAdCode = name.replace("META-INF/adcode_", "");
					break;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipFile != null) {
					// Closed in finally, so the archive is released even when reading its entries
					// fails.
					zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// No marker entry, or an IOException, leaves an empty code, and that empty code is cached
		// too.
		if (cachedAdCode == null || cachedAdCode.length() <= 0) {
			cachedAdCode = "";// 默认渠道
		}

		return cachedAdCode;

	}

	public static class MyUtils {

		/**
		 * Static, so it is shared by every caller in the process.
		 */
		private static long lastClickTime = 0;

		/**
		 * Only accepted clicks update lastClickTime. Example: an accepted click at 1000 ms, then a
		 * tap at 1500 returns true, and a tap at 1900 (900 ms later) returns false and becomes the
		 * new reference.
		 */
		public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			if (0 < timeD && timeD < 800) {
				return true;
			}
			lastClickTime = time;
			return false;
		}
	}

	@Override
	public void animationFinish() {
		Log.i("animationFinish", "animationFinish");
	}

	@Override
	public void backToGame() {
	}

	@Override
	public void changeAccount() {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The toolbar is removed before the login screen opens; loginFinish shows it again
				// only after a mode 1 login.
				destroyToolBar();
				switchAccount();
			}
		});
	}

	/**
	 * Mode 2 is the account-switch flow, as against a first login: the login screen opens without
	 * the automatic login, and loginFinish reports 12 or 13.
	 */
	private void switchAccount() {
		mode = 2;
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ElneraSDK.login(getParentActivity(), true, GameSdkObject.this);
			}
		});
	}

	@Override
	public void exitGameCancel() {
		Log.i("exitGameCancle", "exitGameCancle");
	}

	@Override
	public void exitGameFinish() {
		Log.i("exitGameFinish", "exitGameFinish");
		// Only a finished exit reaches the shared base; a cancel just logs.
		this.onExitAppRequest();
	}

	@Override
	public void getIsAntiAddiction() {
		// Runs on the caller's thread, unlike most calls here, and reports one of two result
		// codes.
		boolean value = ElneraSDK.getIsAntiAddiction();
		if (value) {
			MainApplication.getInstance().onResult(ZQCode.CODE_TAG_ANTIADDICTION_TRUE, "AntiAddiction");
		} else {
			MainApplication.getInstance().onResult(ZQCode.CODE_TAG_ANTIADDICTION_FALSE, "AntiAddiction");
		}
	}

	@Override
	public void loginFinish(Boolean logined, String account, String userName,String token) {

		if (logined) {

			// Both the user id and the username take the SDK's userName, and the session id is the
			// token.
			loginData = new LoginData();
			loginData.setUserId(userName);
			loginData.setUsername(userName);
			loginData.setSessionId(token);

			if (mode == 1) {
				// A first login (mode 1) reports success code 4 and shows the toolbar; a switch reports 12
				// and does not show it.
				// 发送用户登录成功回调
				this.onLoginedRequest(loginData, ZQCode.CODE_LOGIN_SUCCESS);

				showToolBar();
			} else {
				this.onChangeAccountRequest(loginData, ZQCode.CODE_CHANGEACCOUNT_SUCCESS);
			}
			
			showToast("登录成功");
		     
			// Example: the first login as "u1" finds "none", stores "u1" and records account
			// creation; a later "u1" login skips that step, while a "u2" login records a new
			// account again.
			String openid = prefs.getString("OpenId", "none");
			if ("none".equals(openid) || !userName.equals(openid)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("OpenId", userName);
				editor.commit();
				//创建帐号
				DCTrackingPoint.createAccount(userName);
			}
			// Recorded on every successful login.
			DCTrackingPoint.login(userName);//登录游戏
		} else {

			Log.d(TAG, "登录失败");
			showToast("登录失败，请重试");
			// A failure still reports through the path that matches the mode, with an empty
			// LoginData.
			if (mode == 1) {
				this.onLoginedRequest(new LoginData(), ZQCode.CODE_LOGIN_FAIL);
			} else {
				this.onChangeAccountRequest(new LoginData(), ZQCode.CODE_CHANGEACCOUNT_FAIL);
			}

		}
	}

	/**
	 * Posted to the UI thread so that callbacks from any thread can show a toast.
	 */
	protected void showToast(final String toast) {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getParentActivity(), toast, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void loginOutFinish() {
		// 发送登出回调
		this.onLogoutRequest(ZQCode.CODE_LOGOUT_SUCCESS);
		// The floating menu is closed after the logout has been reported.
		destroyToolBar();
		Log.i("loginOutFinish", "loginOutFinish");
	}

	@Override
	public void onKeyBack() {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ElneraSDK.exitGame(getParentActivity(), GameSdkObject.this);

			}
		});
	
	}

	@Override
	public void payFinish(int resultCode) {
		Log.i("payFinish", "payFinish");
		// Failure is the default; only PAY_SUCCESS changes it, and a result of 201 only adds a
		// toast.
		int statusCode = ZQCode.CODE_PAY_FAIL;

		if (resultCode == ElneraSDK.PAY_SUCCESS) {
			statusCode = ZQCode.CODE_PAY_SUCCESS;
		} else if(resultCode == ElneraSDK.PAY_FAIL){

		} else if (resultCode == 201) {
			showToast("支付取消");
		}

		// 设置自定义结果
		Map<String, String> ex = payData.getEx();
		ex.put("PayResult", "");
		payData.setEx(ex);
		this.onPaidRequest(payData, statusCode);

		// Example: a real price of 600 gives 6.0.
		double amount = payData.getProductRealPrice() / 100.0;//金额单位由分元对应到元。

		// Only a successful payment is tracked.
		if (resultCode == ElneraSDK.PAY_SUCCESS) {
			DCTrackingPoint.paymentSuccess(payData.getMyOrderId(), amount,
					"CNY", "elnera");
		}
		
	}

	@Override
	public void showUserCenter() {
		final Activity activity = getParentActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setCancelable(false).setMessage("个人中心").setPositiveButton("切换帐号", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unlike changeAccount, this path does not remove the toolbar first.
						switchAccount();
					}
				}).setNegativeButton("注销", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logs out through the Elnera SDK, whose loginOutFinish reports 8.
						logout();
					}
				}).setCancelable(true).create().show();
			}
		});
	}

	@Override
	public void versionReqFinish() {
	}

	@Override
	public void webviewFinish() {
		Log.i("webviewFinish", "webviewFinish");
	}

	@Override
	public void pay(PayData data) {

		super.pay(data);
		// Kept in a field so that payFinish can report the same order.
		this.payData = data;

		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// No account before the first login: ElneraSDK.pay then refuses by its own check.
				String openId = loginData == null ? null : loginData.getUsername();
				// Example: order "A1", product "Gem" and price 600 give "A1|Gem|600|".
				String remark = payData.getMyOrderId() + "|"
						+ payData.getProductName() + "|"
						+ payData.getProductRealPrice() + "|";

				ElneraSDK.pay(getParentActivity(), openId, serverId,
						remark, GameSdkObject.this);

			}
		});
	}

	@Override
	public void setRestartWhenSwitchAccount(boolean restartWhenSwitchAccount) {
		this.restartWhenSwitchAccount = restartWhenSwitchAccount;
	}
	
}
