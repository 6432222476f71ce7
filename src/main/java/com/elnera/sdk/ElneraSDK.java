/*
 * Static entry point of a game SDK: the game sets configuration through init and setter methods,
 * and login, float menu, update, exit and web pages are handed on to other classes. Nearly all
 * state lives in static fields shared by every caller, so later calls overwrite earlier values.
 * Payment runs in stages. pay stores the context, parameters and callback, checks the account over
 * HTTP on a new thread, and then calls openPay. openPay fetches the available pay methods and
 * starts NewPaySelectActivity. PayURLlistener handles an Alipay order reply using the statics that
 * pay saved, so pay must run before either of them is used.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.ShakeListener;
import com.elnera.sdk.util.VibratorUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ElneraSDK {
	/**
	 * Status codes for the payFinish callback; PayURLlistener sends PAY_SUCCESS when the Alipay
	 * result string equals "9000".
	 */
	public static int PAY_SUCCESS = 200;
	public static int PAY_CANCLE = 300;
	public static int PAY_FAIL = 403;
	/**
	 * sdk界面横竖屏设置
	 */
	public static int sStatus = 0;
	/**
	 * 设置sdk登陆方式的id
	 */
	public static int iLoginType = 0;
	/**
	 * 判断是否显示状态栏
	 */
	public static boolean needStatus = false;
	/**
	 * 判断是否显示礼包
	 * */
	public static boolean giftMsg = false;

	public static boolean ifIgnoreAutoLogin;
	/**
	 * 判断是自动登陆还是手动登陆
	 */
	public static boolean alertLogin;

	/**
	 * Read by getGameId before it falls back to preferences; written by initformInfo and
	 * initPayInfo.
	 */
	public static String iGameId;

	/**
	 * Stays null until initPayInfo stores the select value.
	 */
	public static String iSelect = null;

	public static String iGameMark;

	public static String iRemark;

	public static String uAdvert;

	/**
	 * Set by initformInfo and returned unchanged by getAppKey.
	 */
	public static String appKey;

	public static boolean reg_Result = false;
	/**
	 * Created at most once, by the first viewFloatMenu call that asks for shake, so its listener
	 * keeps the context, position and callback of that first call.
	 */
	private static ShakeListener mShake;
	public static boolean mIsShake;
	/**
	 * Gate checked first by adverManager; true by default and switched by initAdverSystem.
	 */
	private static Boolean adFlag = true;
	/**
	 * Replaced with a new AccessTokenKeeper on every adverManager call that passes the advert
	 * checks.
	 */
	private static AccessTokenKeeper atk;
	private static boolean isRealName = false;
	/**
	 * 判断第三方按钮是否显示
	 * */
	public static boolean viewBtn = false;

	/**
	 * 需要显示的第三方登录按钮
	 * */
	public static List<Integer> btnFlags = new ArrayList<Integer>();

	public static void showGiftMsg(boolean isShow) {
		giftMsg = isShow;
	}

	/**
	 * 设置第三方登录按钮是否显示
	 * 
	 * @param ifView
	 *            TRUE显示，false隐藏
	 * */
	public static void setThirdLoginBtn(boolean ifView) {
		viewBtn = ifView;
	}

	/**
	 * 设置第三方登录按钮是那一个显示
	 * 
	 * */
	public static void showThirdLoginBtn(int... flags) {
		// Flags are appended to the same static list on every call, so repeated calls accumulate
		// values, duplicates included.
		for (int i : flags) {
			btnFlags.add(i);
		}
	}

	/**
	 * 保存用户的账号密码的文件
	 * 
	 * @param userName
	 *            保存的用户名
	 * @param passWord
	 *            保存得密码
	 */
	public static void saveFile(String userName, String passWord) {
		SDCardUtil.writeFile(userName, passWord);
	}

	/**
	 * 读取用户的账号密码的文件
	 * 
	 * @param uName
	 *            保存的用户名
	 * @param uPass
	 *            保存得密码
	 */
	public static void readFile(TextView uName, TextView uPass) {
		SDCardUtil.readFile(uName, uPass);
	}

	/**
	 * 删除存在手机中的账号密码
	 */
	public static void delFile() {
		SDCardUtil.delFile();
	}

	/**
	 * 显示控制浮窗方位或者摇一摇
	 * 
	 * @param context
	 *            当前activity。
	 * @param position
	 *            控制浮窗显示位置。
	 * @param isShake
	 *            控制是否使用摇一摇。
	 * @param callback
	 *            回调接口
	 */
	public static void viewFloatMenu(final Context context,
			final int position, boolean isShake,
			final ElneraSDKInterface callback) {
		// Records the latest flag; the shake listener below is only wired when isShake is true.
		mIsShake = isShake;
		FloatWindows.showView(context, position, callback);

		// Because of the null check, a later call with isShake false does not remove a listener
		// that already exists.
		if (mShake == null && isShake) {
			mShake = new ShakeListener(context);
			mShake.setOnShakeListener(new ShakeListener.OnShakeListener() {

				@Override
				public void onShake() {
					ZqDebug.debug("isCloseFloatWindow",
							FloatWindows.isCloseFloatWindow + "");
					// A shake only reopens the float window after it has been closed, vibrating
					// first with a duration argument of 200; while the window is open a shake does
					// nothing.
					if (FloatWindows.isCloseFloatWindow) {
						// The cast requires the context to be an Activity, otherwise a
						// ClassCastException is thrown when a shake happens.
						VibratorUtil.Vibrate((Activity) context, 200);
						FloatWindows.showView(context, position, callback);
					}
				}
			});
		}

	}

	/**
	 * 关闭悬浮窗口
	 */

	public static void closeFloatMenu() {
		FloatWindows.closeFloatWindow();
	}

	/**
	 * 检测新版本
	 * 
	 * @param context
	 *            当前activity.
	 * @param appVersion
	 *            游戏版本.
	 * @param callback
	 *            回调接口
	 * 
	 * */
	public static void updateVersion(Context context, String appVersion,
			ElneraSDKInterface callback) {
		update.updateV(context, appVersion, callback);
	}

	/**
	 * 退出游戏弹出Dialog
	 * 
	 * @param context
	 *            当前activity.
	 * @param callback
	 *            回调接口
	 * 
	 * 
	 * */
	public static void exitGame(Context context, ElneraSDKInterface callback) {
		ExitGameAlert.showTheAlert(context, callback);
	}

	/**
	 * 播放登陆动画.
	 * 
	 * 
	 * @param context
	 *            当前activity.
	 * @param callback
	 *            回调接口
	 */
	public static void playAnimation(Context context, ElneraSDKInterface callback) {
		LoginAnimation.startMe(context, 2, callback);
	}

	/**
	 * 登录
	 * 
	 * @param Context
	 *            当前activity
	 * @param ifIgonreAutoLogin
	 *            当前登录是否忽略自动登录
	 * @param callback
	 *            回调接口
	 */
	public static void login(Context context, Boolean ifIgnoreAutoLogin,
			ElneraSDKInterface callback) {
		LoginDialogDefault.doLogin(context, ifIgnoreAutoLogin, callback);
	}

	/**
	 * 登录
	 * 
	 * @param Context
	 *            当前activity
	 * @param ifIgonreAutoLogin
	 *            当前登录是否忽略自动登录
	 * @param type
	 *            登陆方式
	 * @param callback
	 *            回调接口
	 */
	public static void login(Context context, Boolean ifIgnoreAutoLogin,
			ElneraSDKInterface callback, int type) {
		LoginDialogDefault.doLogin(context, ifIgnoreAutoLogin, type, callback);
	}

	/**
	 * 注销登录
	 * 
	 * 
	 * @param Context
	 *            当前activity。
	 * @param callback
	 *            回调接口。
	 * */
	public static void loginOut(Context context, ElneraSDKInterface callback) {

		// Clears the stored auto-login name, password and token, and writes state as true; commit
		// writes synchronously, so the values are stored before loginOutFinish runs.
		SharedPreferences spAutoLogin = context.getSharedPreferences(
				"autoLoginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spAutoLogin.edit();
		editor.putBoolean("state", true);
		editor.putString("name", "");
		editor.putString("password", "");
		editor.putString("token", "");
		editor.commit();
		// The in-memory session is reset too; pay checks the login result and enterPersonCenter
		// checks the token, so both refuse after logout.
		Users.setLogin_tocken("");
		Users.setLogin_userName("");
		Users.setPhone("");
		Users.setEmail("");
		Users.setLoginResult(false);
		// With thirdType null, enterPersonCenter treats the next login as a non-third-party
		// account until it is set again.
		LoginDialogDefault.thirdType = null;
		callback.loginOutFinish();
	}

	/**
	 * 获取sdk界面设置接口
	 * 
	 * @param screen
	 *            应用横竖屏设置
	 * @param needStatus
	 *            判断是否需要状态展示
	 * */
	public static void setScreenAndStatus(int screen, boolean needStatus) {
		ElneraSDK.sStatus = screen;
		ElneraSDK.needStatus = needStatus;
	}

	/**
	 * 初始化平台信息接口
	 * 
	 * @param GameId
	 *            游戏id
	 * @param uAdvert
	 *            渠道id
	 * @param GameMack
	 *            统计平台appkey
	 * @param appKey
	 *            平台分配的密钥
	 * @param remark
	 *            统计平台的标签
	 * */
	public static void initformInfo(String GameId, String uAdvert,
			String GameMack, String appKey, String remark) {
		// Every platform field is overwritten on each call, including with null values.
		ElneraSDK.iGameId = GameId;
		ElneraSDK.iGameMark = GameMack;
		ElneraSDK.iRemark = remark;
		ElneraSDK.uAdvert = uAdvert;
		ElneraSDK.appKey = appKey;

		// Example: initformInfo("g1", "", ...) leaves uAdvert as "rw", which adverManager then
		// treats as no channel and skips reporting.
		if (ElneraSDK.uAdvert == null || "".equals(ElneraSDK.uAdvert)) {
			ElneraSDK.uAdvert = "rw";
		}

	}

	public static String getAppKey() {
		return appKey;
	}

	/**
	 * Prefers the in-memory id; when it is null or empty, it reads gameId from the initPlantform
	 * preferences and returns "" if that key is absent.
	 */
	public static String getGameId(Context context) {
		if (iGameId != null && !"".equals(iGameId)) {
			return iGameId;
		} else {
			// spInitPlantform is fetched again on each fallback call rather than cached.
			spInitPlantform = context.getSharedPreferences("initPlantform",
					Context.MODE_PRIVATE);
			return spInitPlantform.getString("gameId", "");
		}
	}

	/**
	 * Resets iLoginType to 1 on each call, then replaces it with the SDK_TYPE manifest meta-data
	 * integer when present; with no such key the result is 1.
	 */
	public static int getloginType(Context context) {
		iLoginType = 1;
		Bundle metaData = getMetaData(context);
		if (metaData.containsKey("SDK_TYPE")) {
			iLoginType = metaData.getInt("SDK_TYPE");
			ZqDebug.debug("ElneraSDK", "sdk_type" + iLoginType);
		}

		return iLoginType;
	}

	/**
	 * Any exception or missing meta-data yields an empty Bundle, so getloginType always gets a
	 * non-null value to query.
	 */
	private static Bundle getMetaData(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				return appInfo.metaData;
			}
		} catch (Exception e) {
		}
		return new Bundle();
	}

	/**
	 * Same lookup order as getGameId: the in-memory advert first, then the advert key in
	 * initPlantform, then "".
	 */
	public static String getAdvertInfo(Context context) {
		if (uAdvert != null && !"".equals(uAdvert)) {
			return uAdvert;
		} else {
			spInitPlantform = context.getSharedPreferences("initPlantform",
					Context.MODE_PRIVATE);
			return spInitPlantform.getString("advert", "");
		}
	}

	/**
	 * Sets the login result to true, which is the only condition pay checks, without any login
	 * request being made here.
	 */
	public static void initPayInfo(String GameId, String uAdvert, String select) {
		ElneraSDK.iGameId = GameId;
		ElneraSDK.uAdvert = uAdvert;
		ElneraSDK.iSelect = select;
		Users.setLoginResult(true);
	}

	/**
	 * 支付接口
	 * 
	 * @param Context
	 * @param account
	 *            联盟厂商提供的付款标签
	 * @param areaID
	 *            联盟厂商提供的区服id
	 * @param Remark
	 *            联盟厂商提供的备注
	 * 
	 * */

	private static SharedPreferences spInitPlantform;

	/**
	 * 支付参数
	 */
	static String payAccount, payAreaID, payRemark;
	/**
	 * Pay parameters and callback are kept in statics so that openPay and PayURLlistener, which
	 * run later from network callbacks, can reach them; a second pay call overwrites them.
	 */
	static ElneraSDKInterface payCallBack;

	/**
	 * If the user is logged in, the account is checked on a new thread; on HTTP 200 the id-card
	 * flag is stored and openPay is called on the UI thread, while network failures only show a
	 * toast and payFinish is not called.
	 */
	public static void pay(final Context context, String account,
			String areaID, String Remark, ElneraSDKInterface callback) {

		// The cast requires an Activity; activity and mContext are later used by PayURLlistener
		// and realNameToast.
		ElneraSDK.activity = (Activity) context;
		ElneraSDK.mContext = context;
		payAccount = account;
		payAreaID = areaID;
		payRemark = Remark;
		payCallBack = callback;

		if (Users.getLogin_Result()) {
			
			new Thread(new Runnable() {

				@Override
				public void run() {
					isExist = isExist(activity);
					ZqDebug.debug("isExist_Thread = ", "" + isExist);

					// The check URL is built from the stored login name and token, so a session
					// cleared by loginOut sends empty values.
					String url = HttpUtil
							.elneRa_CheckAccountInfo(context,
									Users.getLogin_userName(),
									Users.getLogin_tocken());
					HttpUtil.elneRa_DoGet(url, new RequestListener() {

						@Override
						public void onError(ZQException e) {
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, "网络异常，请检查网络后重试",
											Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onComplete(final int networkStatus,
								final String response) {
							ZqDebug.debug("==验证码状态==", networkStatus + "");
							ZqDebug.debug("==获取验证码==", response);
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Only status 200 continues; accountCheck[2] is stored as the
									// id-card flag, so the parsed array must have at least three
									// entries.
									if (networkStatus == 200) {
										int[] accountCheck = HttpUtil
												.elneRa_AnalyticalCheckUrl(response);
										Users.setIsFillIdCard(accountCheck[2]);
										
										openPay(context);

									} else {
										// For non-200 replies, the server's error text from
										// getHttpErrorMsg is shown with a vertical margin of 0.5,
										// moving the toast away from its default position.
										Toast toast = Toast.makeText(context,
												HttpUtil.getHttpErrorMsg(response),
												Toast.LENGTH_SHORT);
										toast.setMargin(0, 0.5f);
										toast.show();
									}
								}
							});
						}

						@Override
						public void onIOException(IOException e) {
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, "网络异常，请检查网络后重试",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}); 
				}
			}).start();

		} else {
			// The not-logged-in toast is posted through the activity stored above, so it works
			// even when pay is called off the UI thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "还未登录", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	static boolean isExist(Activity activity) {
		return isExist;
	}

	/**
	 * Handles the reply to an Alipay order request; every path except success dismisses payDialog
	 * and reopens NewPaySelectActivity with the stored pay parameters, so payDialog, activity and
	 * mContext must be set before use.
	 */
	static class PayURLlistener implements RequestListener {

		PayURLlistener() {
		}

		@Override
		public void onError(ZQException e) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					payDialog.dismiss();
					NewPaySelectActivity.startMe(mContext, payAccount,
							payAreaID, payRemark, payCallBack);
				}
			});
		}

		@Override
		public void onComplete(final int networkStatus, final String response) {
			ZqDebug.debug("networkStatus = ", networkStatus + "");
			if (networkStatus == 200) {

				// A null result or a first element other than "200" falls back to the pay
				// selection screen; otherwise map[1] is used as the order string for PayTask.
				String[] map = HttpUtil.elneRa_AnalyticalAliPay(mContext,
						response);

				if (map == null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							payDialog.dismiss();
							NewPaySelectActivity.startMe(mContext, payAccount,
									payAreaID, payRemark, payCallBack);
						}
					});
				} else if (!"200".equals(map[0])) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							payDialog.dismiss();
							NewPaySelectActivity.startMe(mContext, payAccount,
									payAreaID, payRemark, payCallBack);
						}
					});
				} else {
					// PayTask.pay blocks until the Alipay flow ends, so this branch runs directly
					// on the thread that delivers onComplete, while the other branches post to the
					// UI thread.
					PayTask alipay = new PayTask(activity);
					String payResult = alipay.pay(map[1], true);
					ZqDebug.debug("payResult = ", payResult + "");
					// The result is taken from the first ';' part when it starts with "result";
					// for example "resultStatus={9000};memo={}" gives "9000".
					String[] stringValue = payResult.split(";");
					if (stringValue[0].startsWith("result")) {
						result = gatValue(stringValue[0], "result");
						ZqDebug.debug("result = ", "" + result);
					}

					payDialog.dismiss();

					// Only "9000" reports PAY_SUCCESS; any other value reopens the pay selection
					// screen instead of calling payFinish.
					if ("9000".equals(result)) {
						payCallBack.payFinish(PAY_SUCCESS);
					} else {
						NewPaySelectActivity.startMe(mContext, payAccount,
								payAreaID, payRemark, payCallBack);
					}
				}
			} else {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						payDialog.dismiss();
						NewPaySelectActivity.startMe(mContext, payAccount,
								payAreaID, payRemark, payCallBack);
					}
				});
			}
		}

		@Override
		public void onIOException(IOException e) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					payDialog.dismiss();
					NewPaySelectActivity.startMe(mContext, payAccount,
							payAreaID, payRemark, payCallBack);
				}
			});
		}

	}

	/**
	 * 取出第一个"={"与"}"之间的内容，第二个参数不参与查找
	 */
	public static String gatValue(String content, String key) {
		// Example: "a={x}" gives start 3 and end 4, so "x" is returned; without "={" the start
		// becomes -1+2=1, and without "}" the end is -1 and substring throws
		// StringIndexOutOfBoundsException.
		int start = content.indexOf("={") + "={".length();
		int end = content.indexOf("}");
		return content.substring(start, end);
	}

	static CusProcessDialog updatePB;

	/**
	 * 设置是否开启渠道广告统计
	 * */
	public static void initAdverSystem(boolean opendvert) {
		if (!opendvert) {
			adFlag = false;
		} else {
			adFlag = true;
		}
	}

	/**
	 * 打开网页
	 * */
	public static void openUrl(Context context, String url,
			ElneraSDKInterface callback) {
		WebViewActivity.startMe(context, url, callback);
	}

	/**
	 * 上报渠道广告统计事件
	 * */
	public static void adverManager(String account, Context context,
			String doWhat) {
		// Reporting is skipped when initAdverSystem disabled it or when the advert id is empty or
		// the default "rw".
		if (!adFlag)
			return;
		if ("".equals(getAdvertInfo(context))
				|| "rw".equals(getAdvertInfo(context))
				|| getAdvertInfo(context) == null)
			return;

		atk = new AccessTokenKeeper(context);
		String m_Status = "0";
		String m_EvtType = "0";
		String m_OptType = "0";

		// Each event name maps to a status, event and operation string sent in the URL; for
		// example "register" sends 1, 2, 0, and an unrecognised name sends "error" for all three.
		if ("install".equals(doWhat)) {
			m_Status = "0";
			m_EvtType = "0";
			m_OptType = "0";
		} else if ("login".equals(doWhat)) {
			m_Status = "1";
			m_EvtType = "1";
			m_OptType = "0";
		} else if ("register".equals(doWhat)) {
			m_Status = "1";
			m_EvtType = "2";
			m_OptType = "0";
		} else if ("start".equals(doWhat)) {
			m_Status = "1";
			m_EvtType = "0";
			m_OptType = "0";
		} else if ("Activation".equals(doWhat)) {
			m_Status = "1";
			m_EvtType = "3";
			m_OptType = "0";
		} else {
			m_Status = "error";
			m_EvtType = "error";
			m_OptType = "error";
		}

		Log.e("error", "已经进入");

		// The context is cast to Activity for the URL builder; all three callbacks ignore the
		// reply, so the report gets no result back.
		String Url = HttpUtil.elneRa_PhoneAdvertUrl(account,
				(Activity) context, m_Status, m_EvtType, m_OptType,
				getAdvertInfo(context));
		HttpUtil.elneRa_DoGet(Url, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(ZQException e) {
			}

			@Override
			public void onComplete(int networkStatus, String response) {

			}
		});

	}

	/**
	 * 个人中心接口
	 */
	public static void enterPersonCenter(Context context,
			ElneraSDKInterface callback) {
		// A non-empty token is required; only accounts with no thirdType, or thirdType "001", may
		// open PersonalActivity, and other third-party logins get a toast.
		if ("".equals(Users.getLogin_tocken()) || Users.getLogin_tocken() == null) {
			// 登录后才能进入个人中心
			Toast.makeText(context, "请登录后重试", Toast.LENGTH_LONG).show();
			return;
		} else

		if (LoginDialogDefault.thirdType == null
				|| "001".equals(LoginDialogDefault.thirdType))
			PersonalActivity.startMe(context, callback, 2);
		else
			Toast.makeText(context, "对不起，第三方登录暂不支持此功能!",
					Toast.LENGTH_LONG)
					.show();
		return;
	}

	private static Activity fromWhere;

	/**
	 * True only when the indulge flag equals "1"; null or any other value gives false.
	 */
	public static boolean getIsAntiAddiction() {
		return "1".equals(Users.getIndulgeflag());
	}

	/**
	 * Last parsed Alipay result, written by PayURLlistener and compared against "9000".
	 */
	static String result;

	static Activity activity;

	/**
	 * payDialog is dismissed on every PayURLlistener path, so it must already be assigned when
	 * that listener runs.
	 */
	static CusProcessDialog payDialog, cusProcessDialog_netWordk,
			cusProcessDialog_autoLogin;

	/**
	 * Set by pay; realNameToast and PayURLlistener use it, so they depend on pay having run first.
	 */
	static Context mContext;

	static boolean isExist = false;

	/**
	 * Fetches the pay methods for the current game id, stores the parsed list in Users, then
	 * starts NewPaySelectActivity with the parameters saved by pay; failures only show a toast.
	 */
	static void openPay(Context context) {
		String getPaywayUrl = HttpUtil.elneRa_Getpayway(context, getGameId(context));
		
		HttpUtil.elneRa_DoGet(getPaywayUrl,
				new RequestListener() {
					@Override
					public void onError(ZQException e) {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "网络异常，请检查网络后重试",
										Toast.LENGTH_LONG).show();
							}
						});
					}

					@Override
					public void onComplete(final int networkStatus,
							final String response) {
						ZqDebug.debug("==验证码状态==", networkStatus + "");
						ZqDebug.debug("==获取验证码==", response);
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (networkStatus == 200) {
									int[] payShowList = HttpUtil
											.elneRa_AnalypaywayUrl(response);
									Users.setPayShowList(payShowList);
									Log.e("==payway==", response);
									NewPaySelectActivity.startMe(context,
											payAccount, payAreaID, payRemark,
											payCallBack);
								} else {
									Toast toast = Toast.makeText(context,
											HttpUtil.getHttpErrorMsg(response),
											Toast.LENGTH_SHORT);
									toast.setMargin(0, 0.5f);
									toast.show();
								}
							}
						});
					}

					@Override
					public void onIOException(IOException e) {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "网络异常，请检查网络后重试",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				});
	}
	
	/**
	 * Maps modes "1" to "4" to toasts, and "2" also opens UserBindActivity; any other mode does
	 * nothing, and mContext must already be set by pay.
	 */
	private static void realNameToast(String mode){
		Toast toast;
		switch (mode) {
		case "1":
			toast = Toast.makeText(mContext,
					"帐号已实名认证", Toast.LENGTH_SHORT);
			toast.setMargin(0, 0.5f);
			toast.show();
			break;
		case "2":
			toast = Toast.makeText(mContext,
					"实名认证失败，请重新认证", Toast.LENGTH_SHORT);
			toast.setMargin(0, 0.5f);
			toast.show();
			UserBindActivity.startMe(mContext);
			break;
		case "3":
			toast = Toast.makeText(mContext,
					"实名认证中，暂时无法支付", Toast.LENGTH_SHORT);
			toast.setMargin(0, 0.5f);
			toast.show();
			break;
		case "4":
			toast = Toast.makeText(mContext,
					"未进行实名认证", Toast.LENGTH_SHORT);
			toast.setMargin(0, 0.5f);
			toast.show();
			break;
		}
	}
}
