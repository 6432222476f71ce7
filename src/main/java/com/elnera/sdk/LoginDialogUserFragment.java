/*
 * Shows a quick-registration form inside the login dialog, checks the chosen account name and
 * password locally, registers them with the server and then logs the new account in automatically.
 * On first use it pre-fills a random account name followed by a smaller-font hint suffix; both the
 * focus listener and the register button cut that suffix off at the first "(". A successful
 * registration hands control to updateUi, which waits 5 seconds and then sends the login request.
 * On a successful login it writes the credentials and the login time to several SharedPreferences
 * files, closes the dialog and calls the host's loginFinish callback. setValues must be called
 * before the view is created, because the context and callback it stores are used in onCreateView
 * and in the network callbacks.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.DisplayUtils;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Fragment that registers a new account and then signs it in, switching to the other login tabs on
 * request.
 */
public class LoginDialogUserFragment extends Fragment{
	//界面控件
	private Button userToLoginTab;
	private Button userToPhoneTab;
	private Button userOK;
	private TextView userProtocol;
	private EditText userAccount;
	private EditText userPassword;
	private CheckBox userCheckbox;
	/**
	 * Holds the last account used ("name", "password", "mark"); an empty "name" is what triggers
	 * the random-name pre-fill.
	 */
	private SharedPreferences lastLoginInfo;
	/**
	 * Maps each account name to its 3DES-encrypted password; the entry is written after a
	 * successful login and removed when the login is rejected.
	 */
	private SharedPreferences sp;
	private AccessTokenKeeper atk;
	/**
	 * Set by the register button and read later by the delayed login callbacks, so they always
	 * hold the values from the most recent click.
	 */
	private String regUserName;
	private String regUserPwd;
	//记住密码状态标记
	private static boolean CBStatus = true;
	//注册提示框
	private CusProcessDialog cusProcessDialogReg;
	/**
	 * Shown from the moment the registration succeeds until the automatic login finishes or fails.
	 */
	private CusProcessDialog cusProcessDialogLogin;
	//保存sdk传过来的上下文对象
	private Context mContext;
	//创建SDK类的回调接口对象
	private ElneraSDKInterface mCallback;
	/**
	 * Android needs a public no-argument constructor to create fragments; dependencies are passed
	 * in through setValues instead.
	 */
	public LoginDialogUserFragment() {}
	/**
	 * Must run before the fragment is shown; mContext is used for the text-size conversion in
	 * onCreateView, and mCallback receives the final login result.
	 */
	public void setValues(Context mContext, ElneraSDKInterface mCallback) {
		this.mContext = mContext;
		this.mCallback = mCallback;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	//创建视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		//创建一个View对象，加载fragment的布局
		View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout","zq_login_dialog_user_fragment"), null);
		//通过view构造器用id方式去初始化控件
		userProtocol = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "userProtocol"));
		// Wraps the existing label text in <u> tags so that Html.fromHtml renders the protocol
		// link underlined.
		userProtocol.setText(Html.fromHtml("<u>"+userProtocol.getText().toString()+"</u>"));
		userOK = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "userOK"));
		userToLoginTab = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "userToLoginTab"));
		userToPhoneTab = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "userToPhoneTab"));
		userAccount = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "userAccount"));
		userPassword = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "userPassword"));
		userCheckbox = (CheckBox) view.findViewById(MResource.getIdByName(getActivity(), "id", "userCheckbox"));

		// 加载框
		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...",
				false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...",
				false);
		//获取上一次登陆的账号密码
		lastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		//获取保存密码的文件
		sp = getActivity().getSharedPreferences("passwordFile",
				Context.MODE_PRIVATE);
		atk = new AccessTokenKeeper(getActivity());
		// An empty value means no earlier login is stored, so a generated name is offered instead.
		String lastUserName = lastLoginInfo.getString("name", "");
		if (TextUtils.isEmpty(lastUserName)){
			// 9 random digits plus the "zqw" prefix give a 12-character name.
			String randomUserName = genRandomNum(9);
			final String realRandomName = "zqw" + randomUserName;
			// Example: with a 12-character name and the 11-character hint, the text is 23
			// characters long; characters 0–12 get 13sp and characters 12–23 get 11sp, converted
			// to pixels for the current screen.
			SpannableString ss = new SpannableString(realRandomName + "(系统分配，点击修改)");
			ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(mContext, 13)), 0, realRandomName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(mContext, 11)), realRandomName.length(), (realRandomName + "(系统分配，点击修改)").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			userAccount.setText(ss);
			//设置焦点，不弹出键盘
			userPassword.requestFocus();
			userAccount.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					EditText editText = (EditText) v;
					String oldText = editText.getText().toString();
					// On gaining focus the hint is dropped, leaving only the text before the first
					// "(", and the cursor is placed at the end.
					if (hasFocus){
						if (oldText.contains("(")){
							String newText = editText.getText().subSequence(0,oldText.indexOf("(")).toString();
							ZqDebug.debug("zqsdk","true oldText:" + oldText + ",newText:" + newText);
							editText.setText(newText);
							editText.setSelection(newText.length());
						}
					}else{
						ZqDebug.debug("zqsdk","false oldText:" + oldText);
						// On losing focus the hint is put back only if the user left the generated
						// name unchanged; any edited name stays plain.
						if (oldText.equals(realRandomName)){
							SpannableString ss = new SpannableString(realRandomName + "(系统分配，点击修改)");
							ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(mContext, 13)), 0, realRandomName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(mContext, 11)), realRandomName.length(), (realRandomName + "(系统分配，点击修改)").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							editText.setText(ss);
						}
					}
				}
			});
		}
		//切换到账号登录界面
		userToLoginTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断用何种方式登陆
				ElneraSDK.getloginType(mContext);
					// Replaces the current tab with the default account-login fragment, passing on
					// the same context and callback.
					SyLoginDialogDefaultFrament loginDialogDefaultFrament = new SyLoginDialogDefaultFrament();
					loginDialogDefaultFrament.setValues(mContext, mCallback);
					LoginDialogDefault.showFragment("sy_defaultFragment", loginDialogDefaultFrament);
			}
		});
		userToPhoneTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginDialogPhoneFragment loginDialogPhoneFragment = new LoginDialogPhoneFragment();
				loginDialogPhoneFragment.setValues(mContext, mCallback);
				// Opens the phone-login fragment, again passing on the same context and callback.
				LoginDialogDefault.showFragment("phoneFragment", loginDialogPhoneFragment);
			}
		});
		
		/**
		 * 用户点击注册按钮
		 */
		userOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				regUserName = userAccount.getText().toString();
				// The hint suffix may still be present if the account field never gained focus, so
				// everything from the first "(" onward is dropped before validation.
				if (regUserName.contains("(")){
					regUserName = userAccount.getText().subSequence(0, regUserName.indexOf("(")).toString();
					ZqDebug.debug("zqsdk",regUserName);
				}
				regUserPwd = userPassword.getText().toString();
				long passid = 0;
				// 本地校验用户名和密码合法性
				if (!RegisterCheck.isAccountNameUseful(regUserName)) {
					final Toast toast = Toast.makeText(getActivity(),"账号由4-32位字母,数字,下划线组成，首位为字母或数字", Toast.LENGTH_SHORT);
					// A vertical margin of 0.5 of the container moves the toast up from its
					// default bottom position.
					toast.setMargin(0f, .5f);
					toast.show();
				} else if (!RegisterCheck.isPwdUseful(regUserPwd)) {
					final Toast toast = Toast.makeText(getActivity(),"密码由6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_SHORT);
					toast.setMargin(0f, .5f);
					toast.show();
				} else if (!userCheckbox.isChecked()) {
					final Toast toast = Toast.makeText(getActivity(),"请勾选用户使用协议才能注册", Toast.LENGTH_SHORT);
					toast.setMargin(0f, .5f);
					toast.show();
				} else {
					//初始化SharedPreferences
					getActivity()
							.getSharedPreferences("networkInitInfo",
									Context.MODE_PRIVATE);
					String RegisterType = "3";
					String cpValideCode = "";// 验证码
					// The dialog stays up until one of the request callbacks below dismisses it.
					cusProcessDialogReg.show();
					//发送注册请求
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetRegisterURL(
							getActivity(), regUserName, regUserPwd,
							RegisterType, cpValideCode,
							ElneraSDK.getAdvertInfo(getActivity()),
							passid), new RequestListener() {
						@Override
						public void onIOException(IOException e) {
							// Network callbacks may arrive off the main thread, so dismissing the
							// dialog and showing the toast are posted to the UI thread.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									cusProcessDialogReg.dismiss();
									Toast.makeText(getActivity(),"网络异常，请检查网络后重试", Toast.LENGTH_LONG)
											.show();
								}
							});
						}

						@Override
						public void onError(ZQException e) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									cusProcessDialogReg.dismiss();
									Toast.makeText(getActivity(),"网络异常，请检查网络后重试", Toast.LENGTH_LONG)
											.show();
								}
							});
						}

						@Override
						public void onComplete(int status, final String response) {
							ZqDebug.debug("user regiest", status + "," + response);
							// A null parse result counts as a failed registration whatever the
							// HTTP status, and the server's error message from the response is
							// shown.
							Object regResult = HttpUtil.elneRa_AnalyticalRegData(getActivity(),response);
							if (regResult == null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cusProcessDialogReg.dismiss();
										ElneraSDK.reg_Result = false;
										Toast.makeText(getActivity(),
												HttpUtil.getHttpErrorMsg(response),
												Toast.LENGTH_LONG).show();
									}
								});
							} else {
								// updateUi checks the HTTP status again and handles its own switch
								// to the UI thread.
								updateUi(status, response, getActivity());
							}
						}
					});
				}

			}
		});
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ZqDebug.debug("zqsdk", "fragment onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		ZqDebug.debug("zqsdk", "fragment onPause");
	}
	/**
	 * 生成指定位数的随机数字串
	 */
	private String genRandomNum(int pwd_len){
        int i; // 生成的随机数  
        int count = 0; // 已生成的位数  
        char[] str = { '0', '1','2', '3', '4', '5', '6', '7', '8', '9' };  
        StringBuffer pwd = new StringBuffer("");  
        Random r = new Random();  
        while(count < pwd_len){  
        	// 生成的随机数  
            i = Math.abs(r.nextInt(36));  
            if (i >= 0 && i < str.length) {  
                pwd.append(str[i]);  
                count ++;  
            }  
        }  
		return pwd.toString();
	}

	/**
	 * Runs on the UI thread. Status 200 marks the registration as successful, stores the new
	 * credentials in Users and schedules the automatic login; any other status shows the server's
	 * error message and sets reg_Result to false.
	 */
	private void updateUi(final int status,final String response,final Context context) {
		ZqDebug.debug("======updateUi_sttus",status+"");
		ZqDebug.debug("======updateUi_response",response);
		// The activity is captured once here so that the delayed login callbacks can reach it
		// without calling getActivity again.
		final Activity ac = getActivity();
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ZqDebug.debug("status", status+"");
				if (status == 200) {
					cusProcessDialogReg.dismiss();
					ElneraSDK.reg_Result = true;
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);
					cusProcessDialogLogin.show();
					// 延迟5秒后在后台自动登录
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(ac,
									regUserName, regUserPwd,
									ElneraSDK.getAdvertInfo(ac)),
									new RequestListener() {

										@Override
										public void onIOException(IOException e) {
											// I/O failures are wrapped and sent through onError,
											// so both kinds of failure show the same message.
											onError(new ZQException(e));
										}

										@Override
										public void onError(ZQException e) {
											ac.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													cusProcessDialogLogin.dismiss();
													Toast.makeText(context,
															"网络异常，请检查网络后重试",
															Toast.LENGTH_LONG).show();
												}
											});
										}

										@Override
										public void onComplete(int networkStatus,
												final String response) {
											ZqDebug.debug("==登录网络回调==", response);
											ZqDebug.debug("networkStatus", networkStatus + "");
											// 200 means logged in; 417 clears the stored token and
											// saved password; 406 opens the activation fragment;
											// any other status removes the saved password and
											// shows the server's message.
											if (networkStatus == 200) {
												// The login type is set before the response is
												// parsed, so the Users fields filled by the parser
												// belong to a normal account login.
												LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_ZQB;
												HttpUtil.elneRa_AnalyticalLoginData(
														response, ac);
												ac.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Users.setLoginResult(true);
														// "mark" defaults to true, so the SD-card copy is
														// written until a login from this fragment sets it
														// to false below.
														boolean SDCard = lastLoginInfo.getBoolean("mark", true);
														if (SDCard) {
															SDCardUtil.writeFile(regUserName, regUserPwd);
														}
														// 设置自动登录的信息
														sp.edit()
																.putString(
																		regUserName,
																		ZQSDK_3DesKey
																				.DES3_encrypt(regUserPwd))
																.commit();

														// 记住用户名密码
														SharedPreferences sharedPreferences = ac
																.getSharedPreferences(
																		"autoLoginInfo",
																		Context.MODE_PRIVATE);
														// 判断记住密码多选框的状态
														if (CBStatus) {
															// 记住用户名、密码
															SharedPreferences.Editor editor = sharedPreferences
																	.edit();
															editor.putBoolean("state",
																	true);
															// 是否是第三方登陆
															editor.putBoolean(
																	"thirdLogin", false);
															editor.putString("name",
																	regUserName);
															editor.putString("password",
																	ZQSDK_3DesKey
																			.DES3_encrypt(regUserPwd));
															editor.putString("token",
																	Users.getLogin_tocken());
															editor.commit();
														} else {
															// 清空用户名、密码
															SharedPreferences.Editor editor = sharedPreferences
																	.edit();
															editor.putBoolean("state",
																	false);
															// 是否是第三方登陆
															editor.putBoolean(
																	"thirdLogin", false);
															editor.putString("name", "");
															editor.putString("password",
																	"");
															editor.putString("token", "");
															editor.commit();
														}
														// SDK广告,登录成功
														ElneraSDK.adverManager(
																regUserName, context,
																"login");
														// 判断是否需要身份验证
														String authflag=Users.getAuthflag();
														String authresult=Users.getAuthresult();
														int isFillIdCard=Users.getIsFillIdCard();
														Log.e("判断是否需要身份验证","authflag:"+authflag+"authresult:"+authresult+"isFillIdCard:"+isFillIdCard);
														// Opens the identity-binding screen only when
														// authflag is "1" and either authresult is "2", or
														// authresult is "4" and isFillIdCard is 1.
														if("1".equals(authflag)){//需要实名验证
															if("4".equals(authresult)){
																if(isFillIdCard==1){
																	Log.e("error","打开认证界面");
																	UserBindActivity.startMe(mContext);
																}
															}else if("2".equals(authresult)){//失败弹出认证页面
																UserBindActivity.startMe(mContext);
															}
														}

														// 登入登出接口信息
														SharedPreferences spLoginInfo = getActivity()
																.getSharedPreferences(
																		"loginInfo",
																		Context.MODE_PRIVATE);
														SimpleDateFormat dateFormat = new SimpleDateFormat(
																"yyyy-MM-dd%20HH:mm:ss E");
														String optTime = dateFormat
																.format(new Date())
																.substring(0, 21);

														String time;

														try {
															// Decoding turns "%20" into a space, giving a
															// 19-character "yyyy-MM-dd HH:mm:ss" string; if
															// decoding throws, the string "error" is stored
															// instead.
															time = URLDecoder
																	.decode(optTime,
																			"UTF-8");
															ZqDebug.debug(
																	"==time=Decode==",
																	time);

														} catch (Exception e) {
															time = "error";
															e.printStackTrace();
														}

														SharedPreferences.Editor edit = spLoginInfo
																.edit();
														// Records the login time under the account name in
														// the loginInfo file.
														edit.putString(regUserName,
																time);
														edit.commit();
														// Recording this account as the last login means the
														// next view skips the random-name pre-fill.
														SharedPreferences.Editor lastLoginEditor = lastLoginInfo.edit();
														lastLoginEditor.putString("name", regUserName);
														lastLoginEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
														lastLoginEditor.putBoolean("mark", false);
														lastLoginEditor.commit();
														cusProcessDialogLogin.dismiss();
														LoginDialogBindFragment loginDialogBindFragment = new LoginDialogBindFragment();
														//初始化sdk信息
														loginDialogBindFragment.setValues(
																mContext,
																mCallback);
														//创建bundle用来添加传送的参数
														Bundle bundle = new Bundle();
														bundle.putString("account", regUserName);
														bundle.putString("token", Users.getLogin_tocken());

														loginDialogBindFragment.setArguments(bundle);
														// The dialog is closed before the host is notified,
														// and the values passed to loginFinish come from the
														// Users fields that were filled while parsing the
														// login response.
														LoginDialogDefault.closeLoginDialog();
														mCallback.loginFinish(
																Users.getLogin_Result(),
																Users.getLogin_id(),
																Users.getLogin_userName(),
																Users.getLogin_tocken());
													}
												});
											} else if (networkStatus == 417) {
												ac.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														// A 417 reply clears the stored access token and
														// marks the login as failed; the user is told to log
														// in again.
														atk.cleanAccessToken();
														cusProcessDialogLogin.dismiss();
														Users.setLoginResult(false);
														sp.edit()
																.remove(regUserName)
																.commit();
														Toast.makeText(
																context,
																HttpUtil.getHttpErrorMsg(response)
																		+ "，请退出重新登陆",
																Toast.LENGTH_LONG)
																.show();
													}
												});
											} else if (networkStatus == 406) {
												// The account is recorded as the last login before
												// moving on to activation, the same as after a
												// successful login.
												SharedPreferences.Editor lastLoginEditor = lastLoginInfo.edit();
												lastLoginEditor.putString("name", regUserName);
												lastLoginEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
												lastLoginEditor.putBoolean("mark", false);
												lastLoginEditor.commit();
												cusProcessDialogLogin.dismiss();
												LoginDialogActivateFragment fragment = new LoginDialogActivateFragment();
												//初始化控件传送的参数信息
												Bundle data = new Bundle();
												//信息中添加要传的参数
												data.putString("regUserName", regUserName);
												data.putString("regUserPwd", regUserPwd);
												// Passes the plain password and a "fromwhere" value
												// of 2 to the activation fragment.
												data.putInt("fromwhere", 2);
												fragment.setArguments(data);
												fragment.setValues(mContext, mCallback);
												//跳转到激活界面
												LoginDialogDefault.showFragment("activateFragment", fragment);
											} else {
												ac.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														cusProcessDialogLogin.dismiss();
														// Removing the saved password means a rejected
														// account is not offered for automatic login.
														sp.edit()
																.remove(regUserName)
																.commit();
														Toast.makeText(
																context,
																HttpUtil.getHttpErrorMsg(response),
																Toast.LENGTH_LONG)
																.show();
													}
												});
											}

										}

									});
							Log.e("error","准备进入");
							// SDK广告 ,注册成功
							ElneraSDK.adverManager(regUserName, context,"register");
						}
					}, 5000);
				} else {
					ElneraSDK.reg_Result = false;
					ac.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							cusProcessDialogReg.dismiss();
							Toast.makeText(context,
									HttpUtil.getHttpErrorMsg(response),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});

	}
}
