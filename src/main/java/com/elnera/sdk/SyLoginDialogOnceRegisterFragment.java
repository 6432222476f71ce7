/*
 * Fragment of the login dialog that gives the user an account in one tap. It either reuses a
 * visitor account kept in the visitorLogin preferences or registers a new random account, and then
 * logs in with it. The confirm button drives the path: register request, then updateUi, then a
 * delayed login request, then preference writes, then the loginFinish call on the static
 * ElneraSDKInterface. The get-code button requests an SMS code and starts a 60-second countdown
 * that locks the button. setValues must be called before the fragment is shown, because the static
 * context and callback are handed on to the phone, default and activation fragments it switches
 * to.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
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
import com.elnera.sdk.util.AutoLoginDialog;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.PropertiesUtil;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.SharedPreferencesUtils;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class SyLoginDialogOnceRegisterFragment extends Fragment {
	/**
	 * Static, so the context and callback given to setValues are shared by every instance and
	 * outlive recreation of this fragment. They are passed on unchanged to the fragments this one
	 * switches to.
	 */
	private static Context mContext;
	private static ElneraSDKInterface mCallback;
	/**
	 * Loading dialog whose currentAccount text view receives the account name chosen on confirm.
	 * Registration failures dismiss it and show loginDialog again.
	 */
	private Dialog autoLoginDialog;
	/**
	 * The activity's content view, made visible again when registration fails.
	 */
	private View loginDialog;
	private Context context;
	private Button phoneToUserTab,phoneToLoginTab, phoneGetCode, phoneOK;
	private EditText phoneNumber, phoneVerify;
	private CheckBox phoneCheckbox;
	private TextView phoneProtocol;

	private AccessTokenKeeper atk;
	private CusProcessDialog cusProcessDialogReg,cusProcessDialogLogin,cusProcessDialogSend;
	private String regUserName, regUserPwd, message;
	private static SharedPreferences spAutoLogin, splastLoginInfo, visitorLogin;
	/**
	 * sp is the passwordFile store of encrypted passwords keyed by account name. lastLoginInfo
	 * holds the last account and the mark flag that gates the SD card copy.
	 */
	private SharedPreferences sp, lastLoginInfo;
	private String phoneNum;
	/**
	 * Chooses, on login success, whether autoLoginInfo gets the account, encrypted password and
	 * token, or is blanked.
	 */
	private static boolean CBStatus = true;
	/**
	 * Countdown started by the get-code button; it keeps the button unclickable while it runs.
	 */
	private TimeCount mTimer;
	private String regPhoneYZM;
	
	/**
	 * Must be called before the fragment is shown, because the listeners read mContext and
	 * mCallback to build the next fragment and to report the login result.
	 */
	public void setValues(Context context, ElneraSDKInterface callback) {
		SyLoginDialogOnceRegisterFragment.mContext = context;
		SyLoginDialogOnceRegisterFragment.mCallback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {// 获取电话号码
		super.onCreate(savedInstanceState);
		PropertiesUtil.getPhoneNum(getActivity());
		PropertiesUtil.isCanUseSim(getActivity());
		PropertiesUtil.getImeiNum(getActivity());
	}
	
	
	/**
	 * Builds a string of pwd_len decimal digits by rejection sampling. nextInt(36) yields 0 to 35
	 * and only 0 to 9 are kept, so each digit is equally likely and about 10 of every 36 draws are
	 * used. With pwd_len 9 the loop runs until nine digits are collected; pwd_len 0 or less
	 * returns an empty string.
	 */
	private String genRandomNum(int pwd_len) {  
	    final int  maxNum = 36;  
	    int i;  //生成的随机数  
	    int count = 0; //生成的密码的长度 
	    char[] str = {'0','1','2','3','4','5','6','7','8','9'};  
	  
	    StringBuffer pwd = new StringBuffer("");  
	    Random r = new SecureRandom();  
	    while(count < pwd_len){  
	        //生成随机数，取绝对值，防止生成负数  
	          
	        i = Math.abs(r.nextInt(maxNum));  //生成的数最大为36-1  
	          
	        if (i >= 0 && i < str.length) {  
	            pwd.append(str[i]);   
	            count ++;  
	        }  
	    }  
	      
	    return pwd.toString();  
	}  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout and view ids are looked up by name at run time through MResource rather than
		// through generated R constants.
		View view = inflater.inflate(MResource.getIdByName(getActivity(),
				"layout", "zq_login_dialog_once_fragment"), null);
		this.context = getActivity();
		phoneToUserTab = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "phoneToUserTab"));
		phoneToLoginTab = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "phoneToLoginTab"));
		phoneProtocol = (TextView) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "phoneProtocol"));
		// Wraps the protocol label's own text in <u> so it shows underlined.
		phoneProtocol.setText(Html.fromHtml("<u>"+phoneProtocol.getText().toString()+"</u>"));

		phoneCheckbox = (CheckBox) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "mPhoneCheckbox"));
		phoneGetCode = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "phoneGetCode"));
		phoneOK = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "phoneOK"));

		phoneNumber = (EditText) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "phoneNumber"));
		phoneVerify = (EditText) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "phoneVerify"));
		atk = new AccessTokenKeeper(getActivity());

		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...",false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...",false);
		cusProcessDialogSend = new CusProcessDialog(getActivity(), "短信发送中...",false);
		autoLoginDialog = AutoLoginDialog.createLoadingDialog(getActivity(),
				"登录中...");
		loginDialog = getActivity().getWindow().getDecorView()
				.findViewById(android.R.id.content);

		visitorLogin = getActivity().getSharedPreferences("visitorLogin", Context.MODE_PRIVATE);
		// 上次登录的信息保存在本地
		lastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		// 保存通过本游戏登陆过的信息
		sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		// 60000 ms in total with a tick every 1000 ms, which gives the 60-second lock on the
		// get-code button.
		mTimer = new TimeCount(60000,1000); 
		
		phoneGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user agreement box must be checked before a code is requested; the same
				// check guards the confirm button.
				if (!phoneCheckbox.isChecked()) {
					Toast toast = Toast
							.makeText(getActivity(),"请勾选用户使用协议", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
				regUserName = phoneNumber.getText().toString();
					if (!RegisterCheck.isMobileNO(regUserName)) {
						Toast toast = Toast.makeText(getActivity(), "请输入正确的手机号码",
								Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
					} else {									
						// The typed number is sent with the advert info and the reply is handled
						// asynchronously, so the countdown below starts as soon as the request is
						// issued, whatever its outcome.
						HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetPhoneValidateCodeURL(getActivity(), regUserName, ElneraSDK
								.getAdvertInfo(getActivity())),new RequestListener() {

									@Override
									public void onComplete(final int networkStatus,final String response) {
										ZqDebug.debug("==验证码状态==", networkStatus+"");
										ZqDebug.debug("==获取验证码==",response);

										getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if (networkStatus == 200) {

								            	Toast toast = Toast.makeText(getActivity(), "验证码发送中，请注意查收短信", Toast.LENGTH_SHORT);
								            	toast.setMargin(0, 0.5f);
								            	toast.show();
								            } else if (networkStatus == 417){
								            	getActivity().runOnUiThread(new Runnable() {
													
													@Override													
													public void run() {
														atk.cleanAccessToken();
														Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_LONG).show();																						
													}
												}); 														  
								            } else {
								            	Toast toast = Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT);
								            	toast.setMargin(0, 0.5f);
								            	toast.show();
								            } 
												
											}
										});							
									}									
									@Override
									public void onIOException(IOException e) {												
										Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();	
									}

									@Override
									public void onError(ZQException e) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
											}
										});
									}
								
								 }); 
	      						mTimer.start();
					}
				}
			}
		});
		
		ObtainSmsVerifyCode obtainSms = new ObtainSmsVerifyCode(context);
		// Only a null or empty SMS result is acted on: it reports the read failure and switches to
		// the phone fragment. A non-empty code is only logged.
		obtainSms.setOnSmsCodeReceivedListener(new ObtainSmsVerifyCode.SmsCodeReceivedListener() {
			
			@Override
			public void onSmsCodeReceived(String smsContent) {
				ZqDebug.debug("GameSdkObject", "onSmsCodeReceived:"+smsContent); // smsContent即为获得的验证码
				if(smsContent == null || smsContent.length() == 0) {
					Toast toast = Toast.makeText(getActivity(), "短信读取失败", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();	
										
					LoginDialogPhoneFragment phoneFragment = new LoginDialogPhoneFragment();
					phoneFragment.setValues(mContext, mCallback);
					LoginDialogDefault.showFragment("phoneFragment", phoneFragment);
					
				}
			}
		});
		// 为确定添加监听事件
		phoneOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				if (!phoneCheckbox.isChecked()) {
					Toast toast = Toast
							.makeText(getActivity(),"请勾选用户使用协议", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
				
				// A saved visitor account is reused when both its name and stored password are
				// non-empty. The password is stored 3DES-encrypted and is decrypted here for the
				// login request.
				regUserName = visitorLogin.getString("name", "");
				String password = visitorLogin.getString("password", "");
				regUserPwd = ZQSDK_3DesKey.DES3_Decrypt(password);
				
				final TextView current = (TextView) autoLoginDialog.findViewById(MResource.getIdByName(getActivity(), "id", "currentAccount"));
				current.setText(regUserName);
				if(!"".equals(regUserName) && !"".equals(password)){
					// An empty response tells updateUi that this is a login of an existing visitor
					// account, so reg_Result becomes false and the register advert event is not
					// sent.
					updateUi(200,"",getActivity());
					
				}else {
					// New accounts get zqw plus nine digits as name, e.g. zqw048213375, and p plus
					// nine digits as password, so the name is 12 characters and the password 10.
					String num = genRandomNum(9);
					regUserName = "zqw"+num;
					regUserPwd = "p"+genRandomNum(9);
					String usertype = "0"; 
					String phonevalidate = "";
					current.setText(regUserName);
					HttpUtil.elneRa_DoGet(
							HttpUtil.elneRa_GetRegisterURL(
									getActivity(), regUserName, regUserPwd,
									usertype, phonevalidate, ElneraSDK
											.getAdvertInfo(getActivity()),0
											), new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									getActivity().runOnUiThread(new Runnable() {
																				
										@Override
										public void run() {
											autoLoginDialog.dismiss();
											loginDialog.setVisibility(View.VISIBLE);
											Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();	
											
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
											Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();	
												
										}
									});			
									
								}

								@Override
								public void onComplete(final int status,final String response) {
									ZqDebug.debug("user regiest", status + ","+ response);
									// The name and password go to PropertiesUtil.saveViewToLocal
									// with the image name zq_reg_background.png before the reply
									// is parsed, so this runs whether or not registration
									// succeeded.
									PropertiesUtil.saveViewToLocal(getActivity(),
											"zq_reg_background.png",
											regUserName, regUserPwd);
	
									// A null result from elneRa_AnalyticalRegData is treated as a
									// failed registration: the loading dialog closes, the login
									// view returns and reg_Result is cleared. Otherwise the HTTP
									// status and reply go to updateUi.
									if(HttpUtil.elneRa_AnalyticalRegData(getActivity(), response) == null){
										getActivity().runOnUiThread(new Runnable() {
									
											@Override
											public void run() {
												autoLoginDialog.dismiss();
												loginDialog.setVisibility(View.VISIBLE);
												ElneraSDK.reg_Result = false;
												Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_LONG).show();
											}
										});
									}else {
										updateUi(status, response,getActivity());
									}
									
								}
							});
				}		
			 }
			}
		});

		// 为免费注册添加监听事件
		phoneToUserTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to the phone fragment, handing on the static context and callback.
				LoginDialogPhoneFragment phoneFragment = new LoginDialogPhoneFragment();
				phoneFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("phoneFragment", phoneFragment);

			}
		});
		// 切换登录界面
		phoneToLoginTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls ElneraSDK.getloginType with the stored context before showing the default
				// login fragment.
				ElneraSDK.getloginType(mContext);
				SyLoginDialogDefaultFrament defaultFragment = new SyLoginDialogDefaultFrament();
				defaultFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("sy_defaultFragment",
						defaultFragment);

			}
		});
		return view;
	}
	
	/**
	 * Finishes registration and logs in with regUserName and regUserPwd, posting its work to the
	 * UI thread. On status 200 it waits 5000 ms through a Handler made on that thread, then sends
	 * the login request. The login status picks one of four outcomes: 200 success, 417 rejected
	 * token, 406 activation needed, anything else an error. A non-200 status passed in here only
	 * reports the registration error. response is empty when called for a reused visitor account.
	 */
	private void updateUi(final int status, final String response,final Context context) {
		ZqDebug.debug("======updateUi_sttus", status+"");
		ZqDebug.debug("======updateUi_response", response);
		// The activity is captured once so the delayed request and its callbacks use it instead of
		// calling getActivity again.
		final Activity activity = getActivity();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				ZqDebug.debug("status", status+"");
			if (status == 200) {
				Toast.makeText(getActivity(), "注册成功，帐号密码已保存到相册",Toast.LENGTH_LONG).show();
				// Clears the isFirst flag in the sp_first store once an account is in hand.
				SharedPreferencesUtils.putBoolean("sp_first", "isFirst",false);
				cusProcessDialogReg.dismiss();
				// response 为空时是已存的游客账号直接登录，不是注册
				ElneraSDK.reg_Result = !"".equals(response);
				Users.setReg_Username(regUserName);
				Users.setReg_Password(regUserPwd);
				cusProcessDialogLogin.show();

				// The Handler is made on the UI thread, so the delayed runnable also runs there
				// after 5000 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(
								activity, regUserName, regUserPwd, ElneraSDK
										.getAdvertInfo(activity)), new RequestListener() {
							@Override
							public void onIOException(IOException e) {
								cusProcessDialogLogin.dismiss();
							}
							@Override
							public void onError(ZQException e) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cusProcessDialogLogin.dismiss();
										Toast.makeText(context, "网络异常，请检查网络后重试",Toast.LENGTH_LONG).show();
									}
								});
							}
							@Override
							public void onComplete(final int status,
									final String response) {
								ZqDebug.debug("==登录网络回调==", response);
								ZqDebug.debug("networkStatus",status + "");

								if (status == 200) {
									// thirdType is set to the ZQB value before the login reply is
									// parsed into Users, whose getters feed the preferences and
									// the callback below.
									LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_ZQB;
									HttpUtil.elneRa_AnalyticalLoginData(
											response, activity);
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast toast = Toast.makeText(
													activity,
													"登录成功", Toast.LENGTH_SHORT);
											toast.setMargin(0, 0.5f);
											toast.show();
											Users.setLoginResult(true);
											// 向本地文件夹写入登陆成功人的帐号密码
											boolean SDCard = lastLoginInfo.getBoolean("mark",true);
											if(SDCard){
												SDCardUtil.writeFile(regUserName, regUserPwd);
											}
											// The encrypted password is kept in passwordFile keyed
											// by account name; the 417 and error branches remove
											// that entry again.
											sp.edit().putString(regUserName, ZQSDK_3DesKey.DES3_encrypt(regUserPwd)).commit();
											SharedPreferences spAutoLogin = activity.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
											if (CBStatus) {
												SharedPreferences.Editor editor = spAutoLogin.edit();
												editor.putBoolean("state", true);
												editor.putBoolean("thirdLogin", false);
												editor.putString("name", regUserName);
												editor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
												editor.putString("token",Users.getLogin_tocken());
												editor.commit();
											} else {
												SharedPreferences.Editor editor = spAutoLogin.edit();
												editor.putBoolean("state", false);
												editor.putBoolean("thirdLogin", false);
												editor.putString("name", "");
												editor.putString("password", "");
												editor.putString("token", "");
												editor.commit();
											}
											ElneraSDK.adverManager(regUserName,
													context, "login");
											String authflag = Users.getAuthflag();
		                          	        String authresult = Users.getAuthresult();
		                          	        int isFillIdCard = Users.getIsFillIdCard();
		                          	        // The bind screen opens when authflag is 1 and either
		                          	        // authresult is 2, or authresult is 4 with
		                          	        // isFillIdCard 1. For example, authflag 1, authresult
		                          	        // 4 and isFillIdCard 0 opens nothing.
		                          	        if ("1".equals(authflag)) {
		                         	            if ("4".equals(authresult)) {
		                         		            if (isFillIdCard == 1) {
		                         			            Log.e("error", "打开认证界面");
		                         			            UserBindActivity.startMe(mContext);
		                         			        }
		                          	            } else if ("2".equals(authresult)) {
		                         	                UserBindActivity.startMe(mContext);
		                          	            }
		                          	        }
											SharedPreferences spLoginInfo = activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
											// The %20 in the pattern is literal text because
											// digits and % are not pattern letters. yyyy-MM-dd
											// (10) plus %20 (3) plus HH:mm:ss (8) gives 21
											// characters, so substring(0, 21) drops the trailing
											// space and weekday. URLDecoder then turns %20 into
											// one space, leaving a 19-character time; if decoding
											// throws, time stays error.
											SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd%20HH:mm:ss E"); 
											Date curDate = new Date(System.currentTimeMillis());//获取当前时间 	 
											String str =formatter.format(curDate).substring(0, 21);
											String time = "error";
											// 将格式中的%20还原为空格
											try
											{
												time = URLDecoder.decode(str, "UTF-8");
												ZqDebug.debug("==time=Decode==", time);
												
											} catch (Exception e)
											{
												e.printStackTrace();
											}
											SharedPreferences.Editor edit = spLoginInfo.edit();
											// The login time is stored in loginInfo under the
											// account name, so each account keeps only its latest
											// time.
											edit.putString(regUserName, time);
											edit.commit();
											
											SharedPreferences.Editor editor = lastLoginInfo.edit();
											editor.putString("name", regUserName);
											editor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
											editor.putBoolean("mark", false);
											editor.commit();
											// Closes the dialog before reporting the result
											// through loginFinish with the values parsed into
											// Users.
											LoginDialogDefault.closeLoginDialog();
											mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(),
													Users.getLogin_userName(),
													Users.getLogin_tocken());
										}
									});	
								}else if (status == 417) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// On 417 the token is cleared, the login is marked
											// failed and the saved password is removed.
											atk.cleanAccessToken();
											cusProcessDialogLogin.dismiss();
											Users.setLoginResult(false);		
											sp.edit().remove(regUserName).commit();	
											
											Toast.makeText(context, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_LONG).show();													
										}
									});								
								}else if (status == 406){

									// On 406 the account is saved as the last login, and name,
									// password and fromwhere 1 are handed to the activation
									// fragment.
									SharedPreferences.Editor editor = lastLoginInfo.edit();
									editor.putString("name", regUserName);
									editor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
									editor.putBoolean("mark", false);
									editor.commit();
									
									cusProcessDialogLogin.dismiss();
									
									LoginDialogActivateFragment activateFragment = new LoginDialogActivateFragment();								
									Bundle mBundle = new Bundle();
									mBundle.putString("regUserName", regUserName);
									mBundle.putString("regUserPwd", regUserPwd);
									mBundle.putInt("fromwhere", 1);
									activateFragment.setArguments(mBundle);
									activateFragment.setValues(mContext, mCallback);
									LoginDialogDefault.showFragment("activateFragment", activateFragment);																					
								} else {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											cusProcessDialogLogin.dismiss();
											sp.edit().remove(regUserName).commit();	//注册登陆失败，清除已经保存的帐号密码
											Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();													
										}
									});			
								}
							}
						});
						// The register advert event is sent only for a new registration, that is a
						// non-empty response. It is issued right after the login request is sent,
						// not after its reply.
						if (!"".equals(response)) {
							ElneraSDK.adverManager(regUserName, context, "register");
						}
					}
				}, 5000);
			}  else {
				// Any registration status other than 200 clears reg_Result and shows the server's
				// message.
				ElneraSDK.reg_Result = false;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cusProcessDialogReg.dismiss();					
						Toast.makeText(context, HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_LONG).show();
					}
				});
			}
		}});	
}
	
	/**
	 * Looks up the focused drawable id when enabled and the plain one otherwise; any exception
	 * from the lookup is printed and ignored.
	 */
	private void showButtonEnable(Button btn, boolean isEnable) {
		try {
			if (isEnable) {
				MResource.getIdByName(getActivity(), "drawable", "zq_login_dialog_btn_focus");
			} else {
				MResource.getIdByName(getActivity(), "drawable", "zq_login_dialog_btn");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Constructed in onCreateView, so its tick and finish callbacks run on the UI thread and may
	 * touch the button directly.
	 */
	class TimeCount extends CountDownTimer {     
        public TimeCount(long millisInFuture, long countDownInterval) {     
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔     
        }     
        @Override    
        public void onFinish() {//计时完毕时触发   
        	// Restores the label and makes the button clickable again after the full 60 seconds.
        	showButtonEnable(phoneGetCode, true);
        	phoneGetCode.setText("获取验证码");    
        	phoneGetCode.setClickable(true);   
        }     
        @Override    
        public void onTick(long millisUntilFinished){//计时过程显示
         	// Shows whole seconds left by integer division, e.g. 42500 ms gives 42秒, and keeps the
         	// button unclickable.
         	showButtonEnable(phoneGetCode, false);
        	phoneGetCode.setClickable(false);   
        	phoneGetCode.setText(millisUntilFinished /1000 + "秒");   
        }    
	} 
}
