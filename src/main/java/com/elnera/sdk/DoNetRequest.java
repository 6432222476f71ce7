/*
 * Both entry points funnel into one private login. It builds the login URL, sends it with
 * HttpUtil.elneRa_DoGet, and branches on the HTTP status on the UI thread. The auto flag marks the
 * automatic path. That path checks the autoLoginInfo switch flag before sending and again when the
 * answer arrives, and on failure it reopens LoginDialogDefault instead of the activation page.
 * loginSuccess writes the password, last-login and login-time preferences, may start
 * UserBindActivity, and reports to the game callback.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 帐号登录：Login 为登录页面交来的登录（进度框已显示），autoLogin 为自动登录框中保存帐号的登录。
 * 成功时与各登录页面相同：保存帐号供下次自动登录，需要时打开实名认证，关闭登录框并回调 loginFinish；
 * 406 打开激活页面，417 清除握手密钥。
 */
public class DoNetRequest {

	/**
	 * @param remember
	 *            记住帐号密码用于自动登录
	 * @param autoLoginState
	 *            自动登录状态
	 */
	public static void Login(Activity activity, boolean remember, String userName, String password,
			boolean autoLoginState, CusProcessDialog cusProcessDialog, ElneraSDKInterface callback,
			Fragment caller) {
		// auto is false here, so success closes the login dialog and status 406 opens the
		// activation page.
		login(activity, remember, userName, password, autoLoginState, cusProcessDialog, callback, false);
	}

	/**
	 * 自动登录框显示3秒后登录；其间点击切换帐号（autoLoginInfo 的 switch）则不再登录，登录失败时打开登录界面。
	 */
	public static void autoLogin(Context context, final Activity fromWhere, final String userName,
			final String password, final Dialog autoLoginDialog, final ElneraSDKInterface callback) {
		final SharedPreferences spAutoLogin = context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		// new Handler() binds to the calling thread's Looper, so autoLogin must be called from a
		// thread that has one. The check and the login run there after 3000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The switch flag is checked and consumed at send time. onComplete repeats the
				// check in case the player switches accounts while the request is in flight.
				if (!switched(spAutoLogin)) {
					login(fromWhere, true, userName, password, true, autoLoginDialog, callback, true);
				}
			}
		}, 3000);
	}

	// 切换帐号后忽略自动登录，并清除切换标志
	private static boolean switched(SharedPreferences spAutoLogin) {
		// A flag that is seen is also removed, so one switch cancels exactly one pending
		// auto-login check.
		if (!spAutoLogin.getBoolean("switch", false)) {
			return false;
		}
		spAutoLogin.edit().remove("switch").commit();
		return true;
	}

	private static void login(final Activity activity, final boolean remember, final String userName,
			final String password, final boolean autoLoginState, final Dialog dialog,
			final ElneraSDKInterface callback, final boolean auto) {
		final SharedPreferences spAutoLogin = activity.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		final SharedPreferences sp = activity.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		String url = HttpUtil.elneRa_GetLoginURL(activity, userName, password, ElneraSDK.getAdvertInfo(activity));
		HttpUtil.elneRa_DoGet(url, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(ZQException e) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// dialog is the progress dialog for Login and the auto-login dialog for
						// autoLogin. It is dismissed in every answer branch.
						dialog.dismiss();
						Toast.makeText(activity, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
						if (auto) {
							activity.startActivity(new Intent(activity, LoginDialogDefault.class));
						}
					}
				});
			}

			@Override
			public void onComplete(final int networkStatus, final String response) {
				// This check runs on the worker thread. A switch made while the request was in
				// flight drops the answer after closing the dialog, so nothing is stored or
				// reported.
				if (auto && switched(spAutoLogin)) {
					dialog.dismiss();
					return;
				}
				if (networkStatus == 200) {
					// thirdType and the parsed answer are set on the worker thread, before the UI
					// branch below runs loginSuccess.
					LoginDialogDefault.thirdType = "001";
					HttpUtil.elneRa_AnalyticalLoginData(response, activity);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (networkStatus == 200) {
							loginSuccess(activity, remember, userName, password, autoLoginState, callback, auto);
						} else if (networkStatus == 406 && !auto) {
							// 帐号需要激活
							SharedPreferences.Editor lastLoginEditor = activity
									.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).edit();
							// The stored password is 3DES-encrypted, while the activation page
							// receives the plain password in its arguments.
							lastLoginEditor.putString("name", userName);
							lastLoginEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(password));
							lastLoginEditor.putBoolean("mark", false);
							lastLoginEditor.commit();
							LoginDialogActivateFragment fragment = new LoginDialogActivateFragment();
							Bundle data = new Bundle();
							data.putString("regUserName", userName);
							data.putString("regUserPwd", password);
							data.putInt("fromwhere", 1);
							fragment.setArguments(data);
							fragment.setValues(LoginDialogDefault.fromWhere, callback);
							LoginDialogDefault.showFragment("activateFragment", fragment);
						} else {
							String msg = HttpUtil.getHttpErrorMsg(response);
							// Status 417 also clears the Handshake keys and appends the hint to
							// log in again.
							if (networkStatus == 417) {
								new AccessTokenKeeper(activity).cleanAccessToken();
								msg = msg + "，请退出重新登陆";
							}
							// Every other status, including 406 on the auto path, marks the login
							// as failed and removes this account's entry from passwordFile.
							Users.setLoginResult(false);
							sp.edit().remove(userName).commit();
							Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
							if (auto) {
								activity.startActivity(new Intent(activity, LoginDialogDefault.class));
							}
						}
					}
				});
			}
		});
	}

	private static void loginSuccess(Activity activity, boolean remember, String userName, String password,
			boolean autoLoginState, ElneraSDKInterface callback, boolean auto) {
		Users.setLoginResult(true);
		// Encrypted once, then reused for passwordFile, lastLoginInfo and autoLoginInfo.
		String threeDesPassword = ZQSDK_3DesKey.DES3_encrypt(password);
		activity.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit()
				.putString(userName, threeDesPassword).commit();
		SharedPreferences.Editor lastLoginEditor = activity
				.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).edit();
		lastLoginEditor.putString("name", userName);
		lastLoginEditor.putString("password", threeDesPassword);
		lastLoginEditor.putBoolean("mark", false);
		lastLoginEditor.commit();
		// 记住帐号密码时保存自动登录信息，否则清空
		SharedPreferences.Editor autoEditor = activity
				.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE).edit();
		// Auto-login is on only when both flags are true. With remember=false, state is false and
		// name, password and token are stored as "".
		autoEditor.putBoolean("state", remember && autoLoginState);
		autoEditor.putBoolean("thirdLogin", false);
		autoEditor.putString("name", remember ? userName : "");
		autoEditor.putString("password", remember ? threeDesPassword : "");
		autoEditor.putString("token", remember ? Users.getLogin_tocken() : "");
		autoEditor.commit();
		// 存储最后登陆时间
		activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
				.putString(userName, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).commit();
		ElneraSDK.adverManager(userName, activity, "login");
		// 判断是否需要身份验证
		if ("1".equals(Users.getAuthflag())) {
			// With authflag "1", UserBindActivity opens when authresult is "2", or when it is "4"
			// and isFillIdCard is 1.
			if (("4".equals(Users.getAuthresult()) && Users.getIsFillIdCard() == 1)
					|| "2".equals(Users.getAuthresult())) {
				UserBindActivity.startMe(activity);
			}
		}
		// The auto path has no login dialog to close, because its own dialog was already dismissed
		// in onComplete.
		if (!auto) {
			LoginDialogDefault.closeLoginDialog();
		}
		// A loginflag of "0" skips the callback. Any other value, including null, reports the
		// result.
		if (!"0".equals(Users.getLoginflag())) {
			callback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(),
					Users.getLogin_tocken());
		}
	}
}
