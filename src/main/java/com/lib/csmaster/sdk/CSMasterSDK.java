/*
 * Adapts the CSMaster aggregate SDK to the channel SDK hosted by MainApplication: each base-class
 * hook is forwarded to MainApplication, and the answers come back through the one
 * ElneraSdkListener registered in onCreate. A login runs login → onLoginResult → onGotUserInfo,
 * which stores accid, account, session and the payer details; doPayBySDK then uses them in
 * channelPay → onGotOrderInfo → MainApplication.pay, and the result returns in onPayResult. So
 * onCreate must run first, and login must succeed before a channel pay. Quit, logout and account
 * switch keep their callbacks in fields that the listener reads later.
 */
package com.lib.csmaster.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.callback.CSMasterSwitchPayCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.utils.CSMasterUtil;
import com.cs.master.utils.LogUtil;
import com.beldaza.MainApplication;
import com.beldaza.ElneraSdkListener;
import com.beldaza.ZQCode;
import com.beldaza.models.PayData;
import com.beldaza.models.PlayerData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSMasterSDK extends CSMasterBaseSDK {
	/**
	 * Returned by getChannelName and so passed to onGotUserInfo, onGotOrderInfo and
	 * CSMasterUtil.trigger.
	 */
	private final String CHANNEL_NAME = "zhongqingbao";
	private static CSMasterSDK masterSDk;
	/**
	 * These three callbacks stay null until quit, logout or setFloatViewSwitchAccountListener
	 * runs, and the listener checks each for null before use.
	 */
	private CSMasterQuitCallBack quitCallBack;
	private CSMasterCallBack<String> logoutCallBack;
	private CSMasterCallBack<CSMasterGotUserInfo> switchCallBack;
	private String pid;
	/**
	 * accid, account and session come from the extra JSON of a successful login and are sent by
	 * channelPay, so they are still null if a pay runs before any login; orderId is set in
	 * channelPay.
	 */
	String orderId,account,session,accid;

	public static CSMasterSDK getInstance() {

		// Double-checked locking: once the instance exists, the outer check skips the lock; the
		// inner check stops two threads that both passed the outer check from each creating one.
		if (masterSDk == null) {
			synchronized (CSMasterSDK.class) {
				if (masterSDk == null)
					masterSDk = new CSMasterSDK();
			}
		}
		return masterSDk;
	}

	@Override
	public void onCreate(Context context) {
		super.onCreate(context);
		// The listener reports to the inherited loginCallBack and payCallBack fields, which this
		// class never assigns itself.
		MainApplication.getInstance().initSdk(mActivity, new ElneraSdkListener() {
			@Override
			public void onResult(String resultString) {

			}

			@Override
			public void onInitComplete(String resultString) {
				Log.e("tag","初始化成功："+resultString);
			}

			@Override
			public void onLoginResult(String resultString) {
				onUserResult(resultString, ZQCode.CODE_LOGIN_SUCCESS, loginCallBack);
			}

			/** A login (4) or an account switch (12) gets the host's user for the callback. */
			private void onUserResult(String resultString, int success, final CSMasterCallBack<CSMasterGotUserInfo> callBack) {
				try {
					JSONObject json = new JSONObject(resultString);
					// "Ext" holds JSON as text inside the result, so it is parsed a second time to
					// reach status.
					String ExtString = json.optString("Ext");
					JSONObject jsonObject = new JSONObject(ExtString);
					String status = jsonObject.getString("status");
					// Only an Ext status of "4" (12 for a switch) counts as a login; any other
					// status, or a missing "Ext" or "status", reports -100103.
					if(String.valueOf(success).equals(status)) {//登陆成功
						String user_id = json.optString("UserId");
						String user_name = json.optString("UserName");
						String session_id = json.optString("SessionId");

						Map<String, String> maps = new HashMap<String, String>();
						maps.put("user_id", user_id);
						maps.put("user_name", user_name);
						maps.put("session_id",session_id);
						maps.put("pid",MainApplication.getInstance().getPlatformId());
						// The base class's onGotUserInfo exchanges the channel's user_id,
						// user_name, session_id and pid for the aggregate user info that reaches
						// the inner callbacks.
						onGotUserInfo(mActivity, getChannelName(), maps, new CSMasterCallBack<CSMasterGotUserInfo>() {

							public void onSuccess(CSMasterGotUserInfo sdkReturn) {
								try {
									// If the extra JSON is bad, the error is only printed and the
									// login still succeeds; any of the three fields not yet set
									// keeps its old value.
									JSONObject jsonObject = new JSONObject(sdkReturn.getExtra());
									accid = jsonObject.getString("accid");
									account = jsonObject.getString("account");
									session = jsonObject.getString("session");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								userName = sdkReturn.getUserName();
								// userName, registerTime and pay_times are read later by
								// CSMasterUtil.trigger in doPayBySDK.
								registerTime = Long.valueOf(sdkReturn.getRegister_time());
								pay_times = sdkReturn.getPay_times();

								// The game is told of the login before the anti-addiction query
								// starts.
								callBack.onSuccess(sdkReturn);
								MainApplication.getInstance().getIsAntiAddiction();
							}
							public void onFailed(CSMasterErrorInfo errorInfo) {
								callBack.onFailed(errorInfo);
							}
						});
					}else{
						callBack.onFailed(new CSMasterErrorInfo(-100103, "登录失败"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFailed(new CSMasterErrorInfo(-100103, "登录失败"));
				}
			}

			@Override
			public void onChangeAccountResult(String resultString) {
				// A switch result is dropped unless setFloatViewSwitchAccountListener stored a
				// callback.
				if (switchCallBack != null) {
					onUserResult(resultString, ZQCode.CODE_CHANGEACCOUNT_SUCCESS, switchCallBack);
				}
			}

			@Override
			public void onLogoutResult(String resultString) {
				// A logout first fails any pending switch listener with -1000103, then removes the
				// toolbar, then passes the raw result string to logoutCallBack.
				if (switchCallBack != null) {
					switchCallBack.onFailed(new CSMasterErrorInfo(-1000103,
							"用户失效"));
				}
				MainApplication.getInstance().destroyToolBar();
				if (logoutCallBack != null) {
					logoutCallBack.onSuccess(resultString);
				}
			}

			@Override
			public void onPayResult(String resultString) {
				// The host hears how the Elnera pay ended: 10 is paid, any other status (11) is not.
				try {
					// Unlike onUserResult, this reads Ext as a nested object; on a JSON error the
					// stack trace is printed and payCallBack is not called.
					String status = new JSONObject(resultString).getJSONObject("Ext").getString("status");
					if (String.valueOf(ZQCode.CODE_PAY_SUCCESS).equals(status)) {
						// Success carries an empty Bundle, so the order is known only from the
						// stored orderId.
						payCallBack.onSuccess(new Bundle());
					} else {
						payCallBack.onFailed(new CSMasterErrorInfo(Integer.valueOf(status), "支付失败"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onExitAppResult() {
				// Runs only if quit stored a callback, so the channel's exit confirmation decides
				// whether the game quits.
				if (quitCallBack != null) {
					quitCallBack.quit();
				}
			}
		});
		pid = MainApplication.getInstance().getPlatformId();
	}
	
	/**
	 * Each lifecycle hook calls the base class first and then forwards to MainApplication.
	 */
	@Override
	public void onStart(Context context) {
		super.onStart(context);
		MainApplication.getInstance().onStart();
	}
	
	@Override
	public void onResume(Context context) {
		super.onResume(context);
		MainApplication.getInstance().onResume();
	}
	
	@Override
	public void onPause(Context context) {
		super.onPause(context);
		MainApplication.getInstance().onPause();
	}
	
	@Override
	public void onStop(Context context) {
		super.onStop(context);
		MainApplication.getInstance().onStop();
	}
	
	@Override
	public void onDestroy(Context context) {
		// Nothing is forwarded here; MainApplication.onDestroy is reached through destroySDK.
		super.onDestroy(context);
		
	}

	@Override
	public void onRestart(Context context) {
		super.onRestart(context);
		MainApplication.getInstance().onRestart();
	}

	@Override
	public void onNewIntent(Context context, Intent intent) {
		super.onNewIntent(context, intent);
		MainApplication.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(context, requestCode, resultCode, data);
		MainApplication.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 该方法会在游戏界面初始化时执行。用于初始化第三方SDK相关
	 * <br/>如果之前某些SDK在游戏里是setContentView之前就要初始化的，请重写此方法
	 * @param activity
	 */
	public void initGameActivity(Activity activity) {
		super.initGameActivity(activity);
	}

	/**
	 * 获取渠道名称
	 */
	@Override
	public String getChannelName() {
		return CHANNEL_NAME;
	}

	@Override
	public String getPlatformVersion() {
		//渠道版本
		return "v2.2.0";
	}

	/**
	 * 执行登录操作前调用的方法。<br/>如果渠道没有实现登录操作，请勿重写该方法
	 * @param context
	 * @param loginCallBack 登录后的回调，在综合SDK代码里
	 */
	@Override
	public void login(Context context,CSMasterCallBack<CSMasterGotUserInfo> loginCallBack) {
		super.login(context, loginCallBack);
		// The result arrives later in the listener's onLoginResult, not from this call.
		MainApplication.getInstance().login();
	}

	@Override
	public boolean hadPlatformQuitUI() {
		//渠道是否有退出SDK所有界面，如果连登录界面都退出，则返回true,
		return false;
	}

	/**
	 * 执行退出操作。<p> 如果渠道无退出功能,则不执行，直接callBack.quit();即可
	 * @param context
	 * @param quitCallBack
	 */
	@Override
	public void quit(Context context, CSMasterQuitCallBack quitCallBack) {
		LogUtil.i("==========quit==========");
		// The callback is stored before onKeyBack, which opens the channel's exit flow and reaches
		// onExitAppResult.
		this.quitCallBack = quitCallBack;
		MainApplication.getInstance().getSdkInstance().onKeyBack();
	}
	
	/**
	 * 登出
	 * @param context
	 * @param logoutCallBack
	 */
	@Override
	public void logout(Context context,CSMasterCallBack<String> logoutCallBack) {
		LogUtil.i("==========logout==========");
		this.logoutCallBack = logoutCallBack;
		MainApplication.getInstance().logout();
	}

	@Override
	public void submitUserInfo(Context context,CSMasterGameAction action, CSMasterPlatformSubUserInfo userInfo) {
		super.submitUserInfo(context,action, userInfo);
		PlayerData data = new PlayerData();
		// Only entering a server, creating a role and levelling up reach MainApplication; other
		// actions go to the base class alone.
		if (action == CSMasterGameAction.ENTER_SERVER) {
			submitSDKUserInfo(context,userInfo,data);
			MainApplication.getInstance().enterGame(data);
		} else if (action == CSMasterGameAction.CREATE_ROLE) {
			submitSDKUserInfo(context,userInfo,data);
			MainApplication.getInstance().createRole(data);
		} else if (action == CSMasterGameAction.LEVEL_UP) {
			submitSDKUserInfo(context,userInfo,data);
			MainApplication.getInstance().userUpLevel(data);
		}
	}

	private void submitSDKUserInfo(Context context,CSMasterPlatformSubUserInfo userInfo, PlayerData data) {
		data.setServerNo(userInfo.getZoneId());
		data.setServerName(userInfo.getZoneName());
		// Role id and game level must be decimal integer strings; otherwise Integer.valueOf throws
		// NumberFormatException out of submitUserInfo.
		data.setRoleId(Integer.valueOf(userInfo.getRoleId()));
		data.setRoleName(userInfo.getRoleName());
		data.setLevel(Integer.valueOf(userInfo.getGameLevel()));
		Map<String, String> maps = new HashMap<String, String>();
		// The role creation time is sent as text in the extras map under "roleCTime".
		String roleCTime=String.valueOf(userInfo.getRoleCTime());
		maps.put("roleCTime", roleCTime);
		data.setEx(maps);
	}

	@Override
	public void destroySDK(Context context) {
		super.destroySDK(context);
		MainApplication.getInstance().onDestroy();
	}

	private String userName;
	private long registerTime;
	private int pay_times = 0;


	/**
	 * Asks the base class for an order made from the login credentials and the product, then gives
	 * the channel a PayData built from that order's ext JSON.
	 */
	private void channelPay(Context context, final CSMasterCpPayInfo cpPayInfo) {
		Log.e("tag","开发商orderId:"+cpPayInfo.getTerminalId());
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("accid", accid);
		maps.put("account", account);
		maps.put("session", session);
		maps.put("role_id", cpPayInfo.getCpUserInfo().getRoleId());
		maps.put("role_name", cpPayInfo.getCpUserInfo().getRoleName());
		maps.put("goods_id", cpPayInfo.getProductId());
		maps.put("goods_name", cpPayInfo.getProductName());
		maps.put("goods_desc", cpPayInfo.getProductName());
		maps.put("platform_id", MainApplication.getInstance().getPlatformId());

		onGotOrderInfo(mActivity,getChannelName(), cpPayInfo, maps, new CSMasterCallBack<CSMasterGotPayInfo>() {

			public void onSuccess(CSMasterGotPayInfo sdkReturn) {
				orderId = sdkReturn.getOrderId();
				try {
					JSONObject jsonObject = new JSONObject(sdkReturn.getExt());
					PayData payData = new PayData();
					payData.setMyOrderId(orderId);
					payData.setDescription(cpPayInfo.getProductName());
					payData.setProductCount(cpPayInfo.getCount());
					payData.setProductId(cpPayInfo.getProductId());
					// The amount must be an integer string and is multiplied by 100, so "6"
					// becomes 600; the ideal and real prices are set to the same value.
					payData.setProductIdealPrice(Integer.valueOf(cpPayInfo.getAmount()) * 100);
					payData.setProductRealPrice(Integer.valueOf(cpPayInfo.getAmount()) * 100);
					payData.setProductName(cpPayInfo.getProductName());
					payData.setSubmitTime(jsonObject.getString("create_time"));
					Map<String, String> maps = new HashMap<String, String>();

					maps.put("UserBalance", cpPayInfo.getCpUserInfo().getBalance());
					maps.put("UserGamerVip", cpPayInfo.getCpUserInfo().getVipLevel());
					maps.put("UserLevel", cpPayInfo.getCpUserInfo().getGameLevel());
					// There is no party name in the pay info, so fixed text is sent.
					maps.put("UserPartyName", "无");
					maps.put("UserRoleName", cpPayInfo.getCpUserInfo().getRoleName());
					maps.put("UserRoleId", cpPayInfo.getCpUserInfo().getRoleId());
					maps.put("UserServerName", cpPayInfo.getZoneName());
					maps.put("UserServerId", cpPayInfo.getZoneId());

					maps.put("GameMoneyAmount",String.valueOf(cpPayInfo.getCount()));
					maps.put("GameMoneyName",cpPayInfo.getProductNameNoCount());

					maps.put("UserId",accid);
					maps.put("LoginAccount",account);
					maps.put("LoginSession",session);
					// ext, sign, plat_order and notice_url from the order's ext JSON go through as
					// LoginDataEx, AccessKey, OutOrderID and NoticeUrl; any missing key throws
					// before pay is called.
					maps.put("LoginDataEx",jsonObject.getString("ext"));
					maps.put("AccessKey",jsonObject.getString("sign"));
					maps.put("OutOrderID",jsonObject.getString("plat_order"));
					maps.put("NoticeUrl",jsonObject.getString("notice_url"));

					payData.setEx(maps);
					MainApplication.getInstance().pay(payData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailed(CSMasterErrorInfo errorInfo) {
				// A failure to create the order goes straight to the game's pay callback.
				payCallBack.onFailed(errorInfo);
			}
		});
	}

	@Override
	public void doPayBySDK(final Context context ,final CSMasterCpPayInfo masterCpPayInfo, CSMasterCallBack<Bundle> payCallBack) {
		super.doPayBySDK(context,masterCpPayInfo, payCallBack);
		// trigger chooses the pay route from the stored payer details; only payType 2 goes through
		// channelPay, and other values do nothing here.
		CSMasterUtil.trigger(mActivity, getChannelName(),userName,registerTime,pay_times,masterCpPayInfo, new CSMasterSwitchPayCallBack() {
			@Override
			public void onSwitch(int payType) {
				if (payType == 2) {
					channelPay(context,masterCpPayInfo);
				}
			}
		});
	}
	
	@Override
	public void setFloatViewSwitchAccountListener(Context context,CSMasterCallBack<CSMasterGotUserInfo> callBack) {
		super.setFloatViewSwitchAccountListener(context,callBack);
		// The callback is stored before changeAccount, so onChangeAccountResult can deliver the
		// new user to it.
		this.switchCallBack = callBack;
		MainApplication.getInstance().changeAccount();
	}

	@Override
	public String[] getConfigKeys() {
		// Returns an empty array: this channel asks for no config keys.
		return new String[0];
	}
}
