/*
 * Runs a one-tap guest login screen inside the SDK's login dialog. A click on phoneOK reuses the
 * guest name and password saved in the "visitorLogin" preferences. If either is empty, it makes a
 * random account and registers it through HttpUtil first. updateUi then waits five seconds and
 * sends a login request. On success it saves the credentials to several preference files, may open
 * UserBindActivity, closes the login dialog and reports to mCallback. The two tab buttons swap in
 * other login fragments through LoginDialogDefault.showFragment, passing on the same static
 * context and callback, so setValues must run before they are used.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.AutoLoginDialog;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class OneKeyPhoneFragment extends Fragment{
	private static Context mContext;
	private static ElneraSDKInterface mCallback;

	/**
	 * Writes static fields, so every instance of this fragment shares the context and callback
	 * from the most recent call; the tab fragments and the final login callback all read them.
	 */
	public void setValues(Context cx,ElneraSDKInterface callback) {
		mContext = cx;
		mCallback = callback;
	}

	private Button userTab, ownTab, phoneOK;
	private static SharedPreferences spAutoLogin;// 自动登陆信息的缓存
	/**
	 * Nothing in this class reassigns it, so a successful login takes the branch that stores the
	 * auto-login state, name, encrypted password and token.
	 */
	private static boolean CBStatus = true;// 自动登录checkBox的状态
	private View loginDialog;
	private static SharedPreferences splastLoginInfo;
	private static SharedPreferences visitorLogin;
	private AccessTokenKeeper atk;
	private Context context;
	private CusProcessDialog cusProcessDialogReg, cusProcessDialogLogin;// 加载dialog
	private SharedPreferences lastLoginInfo;
	private SharedPreferences sp;
	private String regUserName, regUserPwd;
	private Dialog autoLoginDialog;
	private String regPhoneYZM;
	/**
	 * 随机生成数字字符串并返回
	 * 
	 * @param pwd_len生成的密码的总长度
	 * @return 密码的字符串
	 */
	private String genRandomNum(int pwd_len) {
		// 随机数范围为0到35，只有落在数字数组内的才被采用
		final int maxNum = 36;
		// Rejection sampling: draws from 0 to 35 and keeps only draws below 10, so each kept digit
		// is equally likely. For example, a draw of 17 is skipped and a draw of 4 appends '4'. A
		// length of 0 returns an empty string.
		int i; // 生成的随机数
		int count = 0; // 生成的密码的长度
		char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		StringBuffer pwd = new StringBuffer("");
		Random r = new SecureRandom();
		while (count < pwd_len) {
			// 生成随机数，取绝对值，防止生成负数，
			i = Math.abs(r.nextInt(maxNum)); // 生成的数最大为36-1
			if (i >= 0 && i < str.length) {
				pwd.append(str[i]);
				count++;
			}
		}
		return pwd.toString();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's own root layout parameters are not applied
		// against a parent here.
		View view = inflater.inflate(MResource.getIdByName(
				getActivity(), "layout", "zq_one_key_phone_fragment"), null);
		context=getActivity();
		userTab = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "userTab"));
		ownTab = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "LoginTab"));
		phoneOK = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "phoneOK"));
		
		// The host activity's whole content view; the failure paths set it visible again so the
		// user can retry.
		loginDialog = getActivity().getWindow().getDecorView()
				.findViewById(android.R.id.content);// 获取整个登录
		visitorLogin = getActivity().getSharedPreferences(
				"visitorLogin", Context.MODE_PRIVATE);
		atk=new AccessTokenKeeper(getActivity());
		// 注册的加载dialog
		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...", false);
		// 注册后登录进行loading
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...",
				false);
		lastLoginInfo = getActivity().getSharedPreferences(
				"lastLoginInfo", Context.MODE_PRIVATE);// 记录最后一次登录信息
		// 密码的缓存
		sp = getActivity().getSharedPreferences("passwordFile",
				Context.MODE_PRIVATE);
		
		autoLoginDialog = AutoLoginDialog.createLoadingDialog(getActivity(), "登录中...");
		phoneOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				regUserName = visitorLogin.getString("name", "");// 读取记录用户名
				String password = visitorLogin.getString("password", "");// 读取记录密码
				// Only the password is stored encrypted; the name is read as plain text.
				regUserPwd = ZQSDK_3DesKey.DES3_Decrypt(password);
				TextView currentAccount = (TextView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(), "id",
								"currentAccount"));
					currentAccount.setText(regUserName);
				// A stored account is reused only when both the name and the password are
				// non-empty; otherwise a new one is registered.
				if ("".equals(regUserName) || "".equals(password) ) {
		
				// For example, digits "042917385" give the name "zqw042917385", and a second
				// independent draw gives a password such as "p" plus nine digits.
				String num = genRandomNum(9);
				regUserName = "zqw" + num;
				regUserPwd = "p" + genRandomNum(9);
				String type="3";
				String phonevalidate = "";
					
				 
				currentAccount.setText(regUserName);
				// Each callback posts to the UI thread before touching dialogs, views or toasts.
				HttpUtil.elneRa_DoGet(
						HttpUtil.elneRa_GetRegisterURL(getActivity(),
								regUserName, regUserPwd, type,
								phonevalidate, ElneraSDK
										.getAdvertInfo(getActivity()),0L),
						new RequestListener() {
							@Override
							public void onIOException(IOException e) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										autoLoginDialog.dismiss();
										loginDialog.setVisibility(View.VISIBLE);
										Toast.makeText(getActivity(),
												"网络异常，请检查网络后重试",
												Toast.LENGTH_LONG).show();
									}
								});
								
							}
							@Override
							public void onError(ZQException e) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										autoLoginDialog.dismiss();
										loginDialog.setVisibility(View.VISIBLE);
										Toast.makeText(getActivity(),
												"网络异常，请检查网络后重试",
												Toast.LENGTH_LONG).show();
									}
								});
								
							}

							@Override
							public void onComplete(int status, final String response) {
								ZqDebug.debug(
										"GameSdkObject",
										status
												+ ","
												+ response);
								// A response that HttpUtil cannot turn into registration data
								// counts as a failed registration, whatever the status code.
								if (HttpUtil
										.elneRa_AnalyticalRegData(
												getActivity(), response) == null) {
									getActivity()
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													autoLoginDialog.dismiss();
													loginDialog
															.setVisibility(View.VISIBLE);
													ElneraSDK.reg_Result = false;
													Toast.makeText(
																	getActivity(),
																	HttpUtil.getHttpErrorMsg(response),
																	Toast.LENGTH_LONG)
															.show();
												}
											});
								} else {
									// A parsed response is passed on non-empty, so updateUi
									// records this as a new registration.
									updateUi(status, response, getActivity());
								}
							}
						});
				} else {
					// Status 200 with an empty response tells updateUi to log in the stored
					// account without the registration bookkeeping.
					updateUi(200, "", getActivity());
				}
			}
		});
		userTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a new fragment instance and hands it the shared static context
				// and callback.
				LoginDialogPhoneFragment phoneFragment = new LoginDialogPhoneFragment();
			    phoneFragment.setValues(mContext, mCallback);
			    LoginDialogDefault.showFragment("phoneFragment", phoneFragment);
			}
		});
		ownTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginDialogDefaultFrament defaultFragment = new LoginDialogDefaultFrament();
			    defaultFragment.setValues(mContext, mCallback);
			    LoginDialogDefault.showFragment("defaultFrament", defaultFragment);
				
			}
		});
	return view;
	}
	// 更新ui
	private void updateUi(final int status, final String response, final Context context) {
		ZqDebug.debug("======updateUi_sttus", status + "");
		ZqDebug.debug("======updateUi_response", response);
		// Captured once so the delayed runnable and nested callbacks keep using this activity
		// reference.
		final Activity activity = getActivity();
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				ZqDebug.debug("status", status + "");
				if (status == 200) {
					cusProcessDialogReg.dismiss();
					// response 为空时是已存的游客账号直接登录，不是注册
					ElneraSDK.reg_Result = !"".equals(response);
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);
					cusProcessDialogLogin.show();// 开始登录loading
					// 注册完成后延迟5秒自动登录
					Handler handler = new Handler();
					// The Handler is created inside the UI-thread runnable, so this delayed task
					// runs on the main thread after 5000 ms.
					handler.postDelayed(new Runnable() {
						public void run() {
							HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(activity,regUserName,regUserPwd,ElneraSDK.getAdvertInfo(activity)),
										new RequestListener() {
											@Override
											public void onIOException(IOException e) {
												// An I/O failure only hides the loading dialog; no
												// message is shown.
												cusProcessDialogLogin.dismiss();
											}
											@Override
											public void onError(ZQException e) {
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														cusProcessDialogLogin.dismiss();
														Toast.makeText(context,"网络异常，请检查网络后重试",Toast.LENGTH_LONG).show();
															}
													});
												}
													@Override
													public void onComplete(final int status, final String response) {
														ZqDebug.debug("==登录网络回调==", response);
														ZqDebug.debug("networkStatus", status + "");
														if (status == 200) {
															LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_ZQB;
															HttpUtil.elneRa_AnalyticalLoginData(response, activity);
															activity.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		Users.setLoginResult(true);
																		// "mark" defaults to true and is set to false after
																		// a successful login, so the SD-card copy is written
																		// only until that first success is recorded.
																		boolean SDCard = lastLoginInfo.getBoolean(
																						"mark", true);
																		if (SDCard) {
																			SDCardUtil.writeFile(regUserName, regUserPwd);
																		}
																		// 缓存用户名和密码
																		sp.edit().putString(regUserName,ZQSDK_3DesKey.DES3_encrypt(regUserPwd)).commit();
																		SharedPreferences spAutoLogin = activity.getSharedPreferences("autoLoginInfo",
																						Context.MODE_PRIVATE); // 用于记录自动登陆设置
																		if (CBStatus) {
																			SharedPreferences.Editor editState = spAutoLogin.edit();
																			editState.putBoolean("state",true);// 保存自动登陆状态
																			editState.putBoolean("thirdLogin", false);
																			editState.putString("name",regUserName);
																			editState.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
																			editState.putString("token",Users.getLogin_tocken());
																			editState.commit();
																		} else {
																			SharedPreferences.Editor editState = spAutoLogin.edit();
																			editState.putBoolean("state", false);
																			editState.putBoolean("thirdLogin", false);
																			editState.putString("name", "");
																			editState.putString("password", "");
																			editState.putString("token", "");
																			editState.commit();
																		}
																		ElneraSDK.adverManager(regUserName,context,"login");
																		// 记录登陆成功的信息至SharedPreferences
																		SharedPreferences spLoginInfo = activity.getSharedPreferences("loginInfo",
																						Context.MODE_PRIVATE);
																		// The "%20" is literal text in the pattern. Cutting
																		// to 21 characters keeps the 10-character date, the
																		// 3-character "%20" and the 8-character time, and
																		// drops the weekday. Decoding then turns "%20" into
																		// a space, leaving 19 characters.
																		SimpleDateFormat dateFormat = new SimpleDateFormat(
																						"yyyy-MM-dd%20HH:mm:ss E");
																		String dateText = dateFormat.format(new Date()).substring(0, 21);
																		String time;
																		// 解码
																		try {
																			time = URLDecoder.decode(
																							dateText, "UTF-8");
																			ZqDebug.debug("==time=Decode==",time);
																		} catch (Exception e) {
																			// Decoding failures still store an entry, with the
																			// value "error".
																			time = "error";
																			e.printStackTrace();
																		}
																		SharedPreferences.Editor editTime = spLoginInfo.edit();
																		editTime.putString(regUserName, time);
																		editTime.commit();
																		SharedPreferences.Editor editor = lastLoginInfo.edit();
																		editor.putString("name", regUserName);
																		editor.putString("password",
																						ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
																		// Marks that the SD-card copy is no longer needed
																		// for this install.
																		editor.putBoolean("mark", false);
																		editor.commit();
																		
																		Toast.makeText(activity, "登录成功",Toast.LENGTH_LONG)
																				.show();
																		 // 判断此用户是否需要认证
																		String authflag = Users.getAuthflag();
																		String authresult = Users.getAuthresult();
																		int isFillIdCard = Users.getIsFillIdCard();
																		Log.e("判断是否需要身份验证","authflag:"+authflag+"authresult:"+authresult+"isFillIdCard:"+isFillIdCard);
																		// UserBindActivity opens when authflag is "1" and
																		// either authresult is "2", or authresult is "4"
																		// with isFillIdCard equal to 1.
																		if("1".equals(authflag)){
																			if("4".equals(authresult)){
																				
																				if(isFillIdCard==1){
																					Log.e("error","打开认证界面");
																					UserBindActivity.startMe(mContext);
																				}
																			}else if("2".equals(authresult)){
																				UserBindActivity.startMe(mContext);
																			}
																		}
																		// The dialog is closed before the host callback,
																		// which receives the login result, id, user name and
																		// token kept in Users.
																		LoginDialogDefault.closeLoginDialog();
																		// 第三方SDK接口回调
																		mCallback.loginFinish(Users.getLogin_Result(),Users.getLogin_id(),Users.getLogin_userName(),Users.getLogin_tocken());
																		}
																});
														} else if (status == 417) {
															activity.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		 atk.cleanAccessToken();
																		cusProcessDialogLogin.dismiss();
																		Users.setLoginResult(false);
																		sp.edit().remove(regUserName).commit();
																		Toast.makeText(context,HttpUtil.getHttpErrorMsg(response)+ "，请退出重新登陆",Toast.LENGTH_LONG).show();
																	}
																});
														} else if (status == 406) {
															// 406 saves this account as the last login, then
															// shows the activation fragment with the name, plain
															// password and a fromwhere value of 1.
															SharedPreferences.Editor editor = lastLoginInfo
																	.edit();
															editor.putString("name",
																	regUserName);
															editor.putString(
																	"password",
																	ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
															editor.putBoolean("mark",
																	false);
															editor.commit();
															cusProcessDialogLogin
																	.dismiss();
															// 激活界面
															LoginDialogActivateFragment lda = new LoginDialogActivateFragment();
															Bundle bund = new Bundle();
															bund.putString("regUserName",
																	regUserName);
															bund.putString("regUserPwd",
																	regUserPwd);
															bund.putInt("fromwhere",
																	1);
															lda.setArguments(bund);
															lda.setValues(mContext,
																	mCallback);
															LoginDialogDefault.showFragment("activateFragment",lda);
														} else {
															// Any other status removes the cached password for
															// this name and shows the server's error text.
															activity.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		cusProcessDialogLogin.dismiss();
																		sp.edit().remove(regUserName).commit();
																		Toast.makeText(context,HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_LONG).show();
																	}
															});
														}
												}
										});
						// Runs right after the login request is issued, not after it finishes, and
						// only for a new registration (non-empty response).
						if (!"".equals(response)) {
							ElneraSDK.adverManager(regUserName, context,"register");
						}
						}
					},5000);
				} else {
					// Registration failed, so the registration result flag is cleared before the
					// error message is shown.
					ElneraSDK.reg_Result = false;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cusProcessDialogReg.dismiss();
							Toast.makeText(context,HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_LONG).show();
						}
					});
				}
			};
		});
	}
	// 根据状态更改按钮背景
	private void showButtonEnable(Button bt, boolean isEnable) {
		try {
			int resid = 0;
			if (isEnable) {
				resid = MResource.getIdByName(getActivity(), "drawable","zq_login_dialog_btn_focus");// 获取资源ID
			} else {
				resid = MResource.getIdByName(getActivity(), "drawable","zq_login_dialog_btn");// 获取资源ID
			}
			if (resid > 0) {
				bt.setBackgroundResource(resid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
