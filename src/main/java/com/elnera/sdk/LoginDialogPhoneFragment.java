/*
 * Drives phone-number registration inside the login dialog: one button requests an SMS code for
 * the typed number and starts a countdown on that button, and the confirm button validates the
 * input, generates a random six-digit password and sends a registration request. A successful
 * registration goes through updateUi, which after a five-second delay logs in with the new
 * credentials, stores them in several SharedPreferences files and reports the result through the
 * static callback. Network listener results are moved to the UI thread with runOnUiThread before
 * views or toasts are touched. setValues must run before the tab buttons or the login-finish path
 * use mContext and mCallback.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机注册界面
 */
public class LoginDialogPhoneFragment extends Fragment{
	
	//定义手机
	private Button phoneToLoginTab;
	private Button phoneToUserTab;
	private EditText phoneNumber;
	private EditText phoneVerify;
	private TextView  phoneProtocol;
	/**
	 * Decides in the login success path whether the auto-login file gets the name, encrypted
	 * password and token (true) or is reset to empty values (false); it is static, so every
	 * instance shares one value.
	 */
	private static boolean CBStatus=true;
	private CheckBox phoneCheckbox;//fuwuxieyibox
	private Button phoneGetCode;
	private Button phoneOK;
	//变量定义
	private AccessTokenKeeper atk;
	private CusProcessDialog cusProcessDialogLogin;
	private CusProcessDialog cusProcessDialogReg;
	private Context context;
	
	/**
	 * SharedPreferences file "lastLoginInfo"; its "mark" flag (default true) controls whether
	 * credentials are written to the SD card on login, and each login or activation path sets it
	 * to false.
	 */
	private SharedPreferences lastLoginInfo;	
	//获取传入参数
	private static ElneraSDKInterface mCallback;
	private static Context mContext;
	/**
	 * Must be called before the fragment is shown, because the tab buttons,
	 * UserBindActivity.startMe and mCallback.loginFinish all read these statics.
	 */
	public void setValues(Context context,ElneraSDKInterface callback){
		mContext=context;
		mCallback=callback;
	}
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Layout and view ids are resolved by name at runtime through MResource rather than
		// through generated R constants.
		View v=inflater.inflate(MResource.getIdByName(getActivity(), "layout","zq_login_dialog_phone_fragment") , null);
		context=getActivity();
		phoneToUserTab=(Button) v.findViewById(MResource.getIdByName(getActivity(), "id", "phoneToUserTab"));
		phoneToLoginTab=(Button) v.findViewById(MResource.getIdByName(getActivity(), "id", "phoneToLoginTab"));
		
		phoneProtocol=(TextView) v.findViewById(MResource.getIdByName(getActivity(), "id", "phoneProtocol"));
		// Wraps the existing protocol label text in <u> tags so Html.fromHtml renders it
		// underlined.
		phoneProtocol.setText(Html.fromHtml("<u>"+phoneProtocol.getText().toString()+"</u>"));
		
		phoneCheckbox=(CheckBox) v.findViewById(MResource.getIdByName(getActivity(), "id", "phoneCheckbox"));
		phoneGetCode=(Button) v.findViewById(MResource.getIdByName(getActivity(), "id", "phoneGetCode"));
		phoneOK=(Button) v.findViewById(MResource.getIdByName(getActivity(), "id", "phoneOK"));
		phoneNumber=(EditText) v.findViewById(MResource.getIdByName(getActivity(), "id", "phoneNumber"));
		phoneVerify=(EditText) v.findViewById(MResource.getIdByName(getActivity(), "id", "phoneVerify"));
		
		atk=new AccessTokenKeeper(getActivity());
		cusProcessDialogReg=new CusProcessDialog(getActivity(), "注册中...", false) ;
		cusProcessDialogLogin=new CusProcessDialog(getActivity(), "登录中...", false) ;
		lastLoginInfo=getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		
		// "passwordFile" maps each user name to its 3DES-encrypted password; the login success
		// path adds an entry, and the 417 branch and the final else branch of the login result
		// remove it.
		sp=getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		// Countdown of 60000 ms ticking every 1000 ms, which disables the get-code button for one
		// minute.
		mTimer = new TimeCount(60000, 1000);

		phoneGetCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				regUserName=phoneNumber.getText().toString();
				// The request is sent only when RegisterCheck accepts the number; otherwise only a
				// toast is shown and the timer does not start.
				if (RegisterCheck.isMobileNO(regUserName)) {					
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetPhoneValidateCodeURL(getActivity(), regUserName,ElneraSDK.getAdvertInfo(getActivity())),
							new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									// IO failures are wrapped in ZQException and routed to onError
									// so both failure kinds show the same network toast.
									onError(new ZQException(e));
								}

								@Override
								public void onError(ZQException e) {
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
										}
									});
								}

								@Override
								public void onComplete(final int status, final String response) {
									ZqDebug.debug("==验证码状态==", status+"");
									ZqDebug.debug("==获取验证码==", response);
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											if(status==200){
												Toast zqToast = Toast.makeText(getActivity(),
														"验证码发送中，请注意查收短信", Toast.LENGTH_SHORT);
												zqToast.setMargin(0, 0.5f);
												zqToast.show();
											}else if(status==417){
												getActivity().runOnUiThread(new Runnable() {
													public void run() {
														atk.cleanAccessToken();	
														Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
								        			}
												});
											}else{
												Toast zqToast = Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response),
														Toast.LENGTH_SHORT);
												zqToast.setMargin(0, 0.5f);
												zqToast.show();
											}				
										}
									});
									
								}

							});

					// Started right after the request is queued, not after a reply, so the button
					// locks even if sending the code later fails.
					mTimer.start();

				} else {
					Toast zqToast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
					zqToast.setMargin(0, 0.5f);
					zqToast.show();
				}
			}
		});
		
		phoneOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				regUserName=phoneNumber.getText().toString();
				regPhoneYZM=phoneVerify.getText().toString();
				// 随机生成6位数字密码
				int numcode=100000+new SecureRandom().nextInt(900000);
				regUserPwd=numcode+"";
				// Passed unchanged as 0 into the register URL.
				long passid=0;
				// Checks run in order and stop at the first failure: phone format, non-empty code,
				// password rule, then the agreement checkbox.
				if(!RegisterCheck.isMobileNO(regUserName)) {
					Toast zqToast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
					zqToast.setMargin(0, 0.5f);
					zqToast.show();
				} else if(regPhoneYZM==null||"".equals(regPhoneYZM)) {
					Toast zqToast = Toast.makeText(getActivity(), "验证码不能为空" , Toast.LENGTH_SHORT);
					zqToast.setMargin(0, 0.5f);
					zqToast.show();
				} else if(!RegisterCheck.isPwdUseful(regUserPwd)) {
					Toast zqToast = Toast.makeText(getActivity(), "密码由6-32位字母,数字,下划线组成，字母区分大小写",
							Toast.LENGTH_SHORT);
					zqToast.setMargin(0, 0.5f);
					zqToast.show();
				} else if (!phoneCheckbox.isChecked()) {
					Toast zqToast = Toast.makeText(getActivity(), "请勾选用户使用协议才能注册", Toast.LENGTH_SHORT);
					zqToast.setMargin(0, 0.5f);
					zqToast.show();
				} else {					
					getActivity().getSharedPreferences("networkInitInfo",Context.MODE_PRIVATE);					
					// Fixed registration type "1" is sent with the phone number, generated
					// password and SMS code.
					String type = "1";
					// Shown before the request; each failure branch and updateUi dismiss it on the
					// UI thread.
					cusProcessDialogReg.show();
					HttpUtil.elneRa_DoGet(
									HttpUtil.elneRa_GetRegisterURL( getActivity(),
											regUserName, regUserPwd, type,regPhoneYZM,ElneraSDK.getAdvertInfo(getActivity()),passid),
									new RequestListener() {

										@Override
										public void onIOException(IOException e) {
											getActivity().runOnUiThread(new Runnable() {
												public void run() {
													cusProcessDialogReg.dismiss();
													Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
								        		}
											});	
										}

										@Override
										public void onError(ZQException e) {
											getActivity().runOnUiThread(new Runnable() {
												public void run() {
													cusProcessDialogReg.dismiss();
													Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
								        		}
											});	
										}

										@Override
										public void onComplete(final int status,final String response) {
											ZqDebug.debug("phone regiest",status +","+ response);
											// A null parse result is treated as registration
											// failure; any non-null result moves on to updateUi
											// and the password SMS.
											Object obj = HttpUtil.elneRa_AnalyticalRegData(getActivity(), response);
											if (obj==null) {
												getActivity().runOnUiThread(new Runnable() {
													public void run() {
														cusProcessDialogReg.dismiss();
														ElneraSDK.reg_Result = false;
														int length=HttpUtil.getHttpErrorMsg(response).length();
														// When the server error message is exactly five
														// characters long, a fixed "number already
														// registered, please log in" toast is shown instead
														// of the message itself.
														if(length==5){
															Toast zqToast = Toast.makeText(getActivity(), "该手机号已注册，请使用已有账号登录",
																	Toast.LENGTH_LONG);
															zqToast.setMargin(0, 0.5f);
															zqToast.show();
														}else{
															Toast zqToast = Toast.makeText(getActivity(),HttpUtil.getHttpErrorMsg(response),
																	Toast.LENGTH_LONG);
															zqToast.setMargin(0, 0.5f);
															zqToast.show();
														}
							        				}
												});							
											}else {
												// 返回值解析成功且是账号注册执行登录
												updateUi(status,response,getActivity());
												//给用户发送密码短信提示
												try {
													String sms = "您已注册成为星河手游会员,密码:"+regUserPwd+",请牢记.祝您游戏愉快!";
													// The SMS text is URL-encoded twice, so for example
													// a space becomes "%20" after the first pass and
													// "%2520" after the second.
													message =URLEncoder.encode(URLEncoder.encode(sms,"UTF-8"), "UTF-8");
												} catch (Exception e) {
													Toast.makeText(mContext, "数据异常，请重试",
															Toast.LENGTH_LONG).show();
												}
												// Sent right after updateUi is called, so it runs
												// alongside the delayed login; its success reply is
												// ignored and only failures produce a toast.
												HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetPasswordURL(getActivity(), regUserName, message,ElneraSDK.getAdvertInfo(getActivity())),
														new RequestListener() {

															@Override
															public void onIOException(IOException e) {
																onError(new ZQException(e));
															}

															@Override
															public void onError(ZQException e) {
																getActivity().runOnUiThread(new Runnable() {
																	public void run() {
																		Toast.makeText(getActivity(),
																				"网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
																	}
																});
															}

															@Override
															public void onComplete(final int status,final String response) {
															}

														});						
											}										
										}

									});
				
				}
			}
		});
		
		phoneToUserTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tab switch builds a new fragment and passes along the static context and
				// callback so the next screen can report login results the same way.
				LoginDialogUserFragment userDlg=new LoginDialogUserFragment();
				userDlg.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("userFragment",userDlg);
			}
		});
		
		phoneToLoginTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Called before the default login fragment is shown.
				ElneraSDK.getloginType(mContext);
				SyLoginDialogDefaultFrament defaultDlg = new SyLoginDialogDefaultFrament();
				defaultDlg.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("sy_defaultFragment", defaultDlg);
				
			}
		});
		
		return v;
	}
	
	
	/**
	 * Filled from the input fields on each click and read later by the delayed login callbacks, so
	 * they hold the values from the most recent registration attempt.
	 */
	private String regUserName;
	private SharedPreferences sp;
	private String regUserPwd;
	private String regPhoneYZM;
	/**
	 * Doubly URL-encoded password SMS text, set just before the password request is sent.
	 */
	private String message;
	private TimeCount mTimer; 
	
	/**
	 * 处理注册结果，注册成功后延时自动登录
	 * @param status
	 * @param response
	 * @param context
	 */
	private void updateUi(final int status,final String response,final Context context) {
		ZqDebug.debug("======updateUi_sttus", status+"");
		ZqDebug.debug("======updateUi_response", response);
		// Held in a final local so the delayed Runnable and network callbacks keep an Activity
		// reference to use instead of calling getActivity() again.
		final Activity activity=getActivity();
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				ZqDebug.debug("status", status+"");
				// Any status other than 200 falls to the else branch, which clears reg_Result and
				// shows the server error message.
				if (status == 200) {
					cusProcessDialogReg.dismiss();
					ElneraSDK.reg_Result = true;
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);					
					//开始登录					
					cusProcessDialogLogin.show();	
					// The Handler is created inside runOnUiThread, so it posts to the main looper,
					// and login starts 5000 ms after registration succeeds.
					new Handler().postDelayed(new Runnable() {  					
						public void run() {
							HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(activity, regUserName, regUserPwd,ElneraSDK.getAdvertInfo(activity)),
									new RequestListener() {

										@Override
										public void onIOException(IOException e) {
											onError(new ZQException(e));
										}

										@Override
										public void onError(ZQException e) {
											activity.runOnUiThread(new Runnable() {
												public void run() {
													cusProcessDialogLogin.dismiss();
													Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();		
												}
											});
										}

										@Override
										public void onComplete(final int networkStatus,final String response) {
											ZqDebug.debug("==登录网络回调==", response);
											ZqDebug.debug("networkStatus", networkStatus+"");
											// 200 logs in and finishes, 417 clears the token and
											// the saved password, 406 stores the credentials and
											// opens the activation fragment with them, and any
											// other status removes the saved password and shows
											// the server message.
											if(networkStatus==200){
												// The login type is set and the reply parsed into
												// Users before the UI work below reads the token, id
												// and auth flags.
												LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_ZQB;
												//解析数据
												HttpUtil.elneRa_AnalyticalLoginData(response, activity);
												activity.runOnUiThread(new Runnable() {
													public void run() {
														Users.setLoginResult(true);
														// On the first success with the default mark of
														// true, the plain credentials go to the SD card
														// file; the lastLoginInfo edit below then sets mark
														// to false.
														boolean mark = lastLoginInfo.getBoolean("mark", true);
														if(mark){													
															SDCardUtil.writeFile(regUserName, regUserPwd);
														}
														
														sp.edit().putString(regUserName, ZQSDK_3DesKey.DES3_encrypt(regUserPwd)).commit();
														//用于记住密码功能
														SharedPreferences autoLogin = getActivity().getSharedPreferences("autoLoginInfo",Context.MODE_PRIVATE);
														if (CBStatus) {
															SharedPreferences.Editor editor = autoLogin.edit();
															editor.putBoolean("state", true);
															editor.putBoolean("thirdLogin", false);
															editor.putString("name", regUserName);
															editor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
															editor.putString("token", Users.getLogin_tocken());
															editor.commit();
														} else {
															SharedPreferences.Editor editor = autoLogin.edit();
															editor.putBoolean("state", false);
															editor.putBoolean("thirdLogin", false);
															editor.putString("name", "");
															editor.putString("password", "");
															editor.putString("token", "");
															editor.commit();
														}
														
														//调用服务器接口
														ElneraSDK.adverManager(regUserName, context, "login");
														
														//认证界面打开
														final String authflag = Users.getAuthflag();
														final String authresult = Users.getAuthresult();
														int isFillIdCard=Users.getIsFillIdCard();													
														// The bind screen opens when authflag is "1" and
														// either authresult is "2", or authresult is "4" and
														// isFillIdCard is 1; every other combination stays
														// on the current flow.
														if ("1".equals(authflag)) {
															if ("4".equals(authresult)) {
																// 跳转到填身份证信息界面
																if(isFillIdCard == 1)
																{
																	Log.e("error", "打开认证界面");
																	UserBindActivity.startMe(mContext);
																}
															} else if ("2".equals(authresult)) {
																// 跳转到验证绑定手机界面
																UserBindActivity.startMe(mContext);
															} else {
																//不跳转
															}
														}
														
														//记录登录时间
														SharedPreferences spLoginInfo = getActivity().getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
													    // "yyyy-MM-dd" is 10 characters, "%20" is 3 and
													    // "HH:mm:ss" is 8, so substring(0,21) keeps the date
													    // and time and drops the trailing weekday;
													    // URL-decoding then turns "%20" into a space.
													    SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd%20HH:mm:ss E");
													    String time=sdf.format(new Date()).substring(0,21);
														try {
															time = URLDecoder.decode(time,"UTF-8");
															ZqDebug.debug("==time=Decode==", time);
														} catch (Exception e) {
															// If decoding fails, the literal "error" is stored
															// as the login time for this user.
															time="error";
															e.printStackTrace();
														}
														SharedPreferences.Editor editor = spLoginInfo.edit();
														editor.putString(regUserName, time);
														editor.commit();	
														
														SharedPreferences.Editor lastEditor = lastLoginInfo.edit();
														lastEditor.putString("name", regUserName);
														lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
														lastEditor.putBoolean("mark", false);
														lastEditor.commit();
														//关闭登录界面
														LoginDialogDefault.closeLoginDialog();
														mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(),
																Users.getLogin_userName(), Users.getLogin_tocken());
					    							}	
												});
												
											}else if(networkStatus==417){
												activity.runOnUiThread(new Runnable() {
													public void run() {
														atk.cleanAccessToken();
														cusProcessDialogLogin.dismiss();
														Users.setLoginResult(false);
														sp.edit().remove(regUserName).commit();
														Toast.makeText(context, HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();		
							        				}
												});
												
											}else if(networkStatus==406){
												SharedPreferences.Editor lastEditor = lastLoginInfo.edit();
												lastEditor.putString("name", regUserName);
												lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
												lastEditor.putBoolean("mark", false);
												lastEditor.commit();
												
												cusProcessDialogLogin.dismiss();
												// The activation fragment gets the plain user name
												// and password plus fromwhere=1 in its arguments, so
												// it can go on with the same credentials.
												LoginDialogActivateFragment activateDlg=new LoginDialogActivateFragment();
												Bundle bundle=new Bundle();
												bundle.putString("regUserName", regUserName);
												bundle.putString("regUserPwd", regUserPwd);
												bundle.putInt("fromwhere", 1);
												activateDlg.setArguments(bundle);
												activateDlg.setValues(mContext, mCallback);
												LoginDialogDefault.showFragment("activateFragment",activateDlg);												
											}else {
												activity.runOnUiThread(new Runnable() {
													public void run() {
														cusProcessDialogLogin.dismiss();
														sp.edit().remove(regUserName).commit();
														Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();		
							        				}
												});
											}						
										}		
									});	
							//调用服务器接口
							ElneraSDK.adverManager(regUserName, context, "register");
						}
					},5000);
					
				} else {
					ElneraSDK.reg_Result = false;			
					
					activity.runOnUiThread(new Runnable() {
						public void run() {
							cusProcessDialogReg.dismiss();
							Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
						}
					});	
				}
			}
		});
	}
	
	
	/**
	 * Looks up the focused or normal background drawable id by name depending on isFalg; an
	 * exception from the lookup is printed and swallowed, so the countdown callbacks go on.
	 */
	private void showButtonEnable(Button button, boolean isFalg) {
		try {
		if (isFalg) { // 可点击状态的背景资源
			MResource.getIdByName(getActivity(), "drawable",
							"zq_login_dialog_btn_focus");
		} else {// 不可点击状态的背景资源
			MResource.getIdByName(getActivity(), "drawable",
							"zq_login_dialog_btn");
		}		
		} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	
	
	/**
	 * Inner class, so it reads phoneGetCode from the enclosing fragment; one instance is created
	 * in onCreateView and restarted on each valid get-code click.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}


		public void onFinish() {// 计时完毕时触发
			// Restores the original label and makes the button clickable again once the full
			// duration has passed.
			showButtonEnable(phoneGetCode, true);
			phoneGetCode.setText("获取验证码");
			phoneGetCode.setClickable(true);
		}

		
		public void onTick(long millisUntilFinished) {// 计时过程显示
			showButtonEnable(phoneGetCode, false);
			phoneGetCode.setClickable(false);
			// Shows whole seconds left, rounded down; for example 45600 ms left gives 45600 / 1000
			// = 45, shown as "45秒".
			phoneGetCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
}
