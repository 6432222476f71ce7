/*
 * Shows a phone-binding screen where the logged-in user requests an SMS code and then submits the
 * phone number and code to the server. Both buttons check login state and the number locally
 * before calling HttpUtil.elneRa_DoGet. Each listener posts its result to the UI thread, where it
 * dismisses a progress dialog and shows a toast. Requesting a code also starts a 60-second
 * TimeCount that locks the request button until it finishes. A successful bind moves any stored
 * visitor credentials into the last-login, password and login-time preferences, clears the visitor
 * record and closes the screen.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhoneBindActivity extends FragmentActivity 
{



    /**
     * Static and set only by startMe; onCreate hands it to both progress dialogs, so the activity
     * must be launched through startMe.
     */
    private static Activity mActivity;//activity实例
	private static Context mContext;
	private ImageView closeBtn;
	private Button getCodeBtn;//获取验证码
	private EditText phoneNum;
	private EditText phoneCode;
	private Button bindOkBtn;
	private static String mPhoneNum;
	private static String mPhoneCode;
	private static String result;
	private static int[] needurl;
	private ImageView backBtn;
	private static SharedPreferences sp;		
	private TimeCount time;
	private CusProcessDialog cusProcessDialog_getYzm;
	private CusProcessDialog cusProcessDialog_confrim;
	private static SharedPreferences splastLoginInfo;//上次账户登录信息
	private static SharedPreferences visitorLogin;//临时游客登陆信息
	private static AccessTokenKeeper atk;
	
	/**
	 * Static so that the static showFragment can reach it; it is set in onCreate and stays null
	 * until an instance has been created.
	 */
	private static FragmentManager fm;
	private FragmentTransaction ft;
	
	 
		/**
		 * Stores the caller as both the static context and the static activity, so context must be
		 * an Activity or the cast throws ClassCastException before the intent is sent.
		 */
		public static void startMe(Context context) {
		 mContext=context;
		 mActivity = (Activity) context;
		 Intent intent = new Intent(context,PhoneBindActivity.class);
		 context.startActivity(intent);
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("error","打开手机号绑定界面");
		setContentView(MResource.getIdByName(getApplication(),"layout", "zq_phone_bind_fragment"));
		findView();
		fm = getSupportFragmentManager();
		// A 60000 ms total with a tick every 1000 ms drives the countdown on the code-request
		// button.
		time = new TimeCount(60000, 1000);
		// Built from the static mContext rather than from this activity, so it depends on startMe
		// having stored a context.
		atk = new AccessTokenKeeper(mContext);
		sp=getSharedPreferences("passwordFile", MODE_PRIVATE);
		splastLoginInfo = getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		visitorLogin = getSharedPreferences("visitorLogin", MODE_PRIVATE);
		cusProcessDialog_getYzm = new CusProcessDialog(mActivity, "获取中...", false);
		cusProcessDialog_confrim = new CusProcessDialog(mActivity, "绑定中...", false);
		
		// Checks run in order: logged in, number present, number accepted by
		// RegisterCheck.isMobileNO, code non-empty. The first check that fails only shows a toast,
		// and the request is sent only when all of them pass.
		bindOkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				mPhoneNum = phoneNum.getText().toString();
				mPhoneCode= phoneCode.getText().toString();
				if(Users.getLogin_userName()==null || "".equals(Users.getLogin_userName()))
				{
					Toast.makeText(mActivity, "您还没有登录", Toast.LENGTH_LONG).show();
				}
				else {
					final String phoneNumer = phoneNum.getText().toString();
					if (phoneNumer == null || "".equals(phoneNumer)) {
						Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_LONG)
								.show();
						;
					} else {
						if (RegisterCheck.isMobileNO(phoneNumer) == false) {
							Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT)
									.show();
						} else {
							if (mPhoneCode == null || "".equals(mPhoneCode)) {
								Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
							}
							else if(mPhoneCode.length()<1){
								Toast.makeText(mActivity, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
							}							
							else {												
								// Shown before the request and dismissed in every listener branch,
								// so each outcome ends with the dialog closed.
								cusProcessDialog_confrim.show();					
							// The request carries the logged-in user name, the entered number, the
							// code, the advert info and the login token. An IOException is routed
							// into onError; otherwise onComplete receives the status code and the
							// response body.
							HttpUtil.elneRa_DoGet(HttpUtil.elneRa_Phonebindingphone(mActivity,Users.getLogin_userName(),phoneNumer,mPhoneCode,ElneraSDK.getAdvertInfo(mActivity),Users.getLogin_tocken()),new RequestListener() {
										
										@Override
										public void onIOException(IOException e) {
											onError(new ZQException(e));
										}
										
										@Override
										public void onError(ZQException e) {
											cusProcessDialog_confrim.dismiss();
											ZqDebug.debug("onError", "onError");
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
												}
											});
										}
										
										@Override
										public void onComplete(final int networkStatus,final String response) {
											// mContext is the Activity saved by startMe;
											// runOnUiThread makes the dialog and toast work run on
											// the main thread whichever thread invokes the
											// callback.
											Activity ac = (Activity) mContext;
											 // Only status 200 counts as bound; any other status
											 // shows the message that HttpUtil.getHttpErrorMsg
											 // extracts from the response.
											 if (networkStatus == 200) {
												ac.runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														cusProcessDialog_confrim.dismiss();
														// Visitor credentials default to empty strings when
														// absent, and each copy below is skipped unless both
														// name and password are non-empty.
														String account=visitorLogin.getString("name","");
														String password=visitorLogin.getString("password","");
														// The flag defaults to true when it was never
														// stored. The block below writes it as false, so the
														// SD card copy with the decrypted password is made
														// only until such a save has happened.
														boolean SDCard=splastLoginInfo.getBoolean("mark", true);
														if(SDCard)
														{
															if(!"".equals(account)&&!"".equals(password))
															{
																SDCardUtil.writeFile(account,ZQSDK_3DesKey.DES3_Decrypt(password));
															}	
														}
														// Replaces the whole last-login record with the
														// visitor account and sets mark to false. The
														// password is kept in the form DES3_Decrypt takes,
														// unlike the SD card copy, and that same value is
														// also saved under the account name in passwordFile.
														if(!"".equals(account)&&!"".equals(password))
														{
														SharedPreferences.Editor lastEditor=splastLoginInfo.edit();
														lastEditor.clear();					
														lastEditor.putString("name", account);
														lastEditor.putString("password", password);
														lastEditor.putBoolean("mark", false);
														lastEditor.commit();
								                		//将用户登录账号密码写到本地			                		
								                		sp.edit().putString(account,password).commit();
								                		SharedPreferences spLoginInfo= mContext.getSharedPreferences("loginInfo",
								                                mContext.MODE_PRIVATE);
										                // The pattern holds a literal %20 in place of a
										                // space. Date, %20 and time take 10 + 3 + 8 = 21
										                // characters, so substring(0, 21) drops the trailing
										                // weekday.
										                SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss E");
								                		String time=dateFormat.format(new Date()).substring(0, 21);
								                		try {
															// Decoding turns %20 into a space, leaving a
															// 19-character yyyy-MM-dd HH:mm:ss value; if
															// decoding throws, the literal "error" is stored as
															// the login time instead.
															time = URLDecoder.decode(time,"UTF-8");
															ZqDebug.debug("==time=Decode==",time);
														} catch (Exception e) {
															time="error";
															e.printStackTrace();
														}
								                		SharedPreferences.Editor loginInfoEditor = spLoginInfo.edit();
								                		loginInfoEditor.putString(account, time);//存入登录时间
								                		loginInfoEditor.commit();
														}
							                			// Runs whether or not credentials were copied, so
							                			// the visitor record is emptied after every
							                			// successful bind.
							                			visitorLogin.edit().clear().commit();
														Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
														// Reads the field again rather than using
														// phoneNumer; both hold the entered text unless it
														// was edited while the request was pending.
														Users.setPhone(phoneNum.getText().toString());
														PhoneBindActivity.this.finish();
													}
												});
											} else {
												runOnUiThread(new Runnable() {														
													@Override
													public void run() {
														cusProcessDialog_confrim.dismiss();
														Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();							
													}
												});
											}
										}
									});
								}					
							}
						}
					}
			}});
			
		// Applies the same login and phone checks as the bind button but needs no code. On success
		// it opens the dialog, starts the countdown and requests a code for the entered number.
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) 
			{
				mPhoneNum = phoneNum.getText().toString();
				mPhoneCode= phoneCode.getText().toString();
				if(Users.getLogin_userName()==null || "".equals(Users.getLogin_userName()))
				{
					Toast.makeText(mActivity, "您还没有登录", Toast.LENGTH_LONG).show();
				}
				else 
				{
					final String phoneNumer = phoneNum.getText().toString();
					if (phoneNumer == null || "".equals(phoneNumer)) 
					{
						Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_LONG).show();;
					}
					else 
					{
						if (RegisterCheck.isMobileNO(phoneNumer) == false) 
						{
							Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						}
						else 
						{
							cusProcessDialog_getYzm.show();												
							// The countdown starts as soon as the request is sent and runs its
							// full 60 seconds whatever the response turns out to be.
							time.start();
							HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneBingDingValidate(mActivity,Users.getLogin_userName(), phoneNum.getText().toString(), ElneraSDK.getAdvertInfo(mActivity),Users.getLogin_tocken()),new RequestListener() {
								@Override
								public void onIOException(IOException e) 
								{
									onError(new ZQException(e));
								}
								@Override
								public void onError(ZQException e) {
									ZqDebug.debug("onError", "onError");
									runOnUiThread(new Runnable() {
										public void run() {
											cusProcessDialog_getYzm.dismiss();
											Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
										}
									});
								}	
								@Override
								public void onComplete(final int networkStatus,final String response) 
								{
									ZqDebug.debug("onComplete", "onComplete");
									Activity ac = (Activity) mContext;
									 if (networkStatus == 200) {
											ac.runOnUiThread(new Runnable() {
												public void run() {
													cusProcessDialog_getYzm.dismiss();
													Toast.makeText(mContext, "发送成功", Toast.LENGTH_LONG).show();
												}
											});
										}else if(networkStatus == 417)
										{
											runOnUiThread(new Runnable() {														
												public void run() {
													cusProcessDialog_getYzm.dismiss();
													// Status 417 also clears the stored access token
													// through a new AccessTokenKeeper before showing the
													// server message.
													AccessTokenKeeper atk =  new AccessTokenKeeper(mContext);
													atk.cleanAccessToken();
													Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
												}
											});
										} else {
											runOnUiThread(new Runnable() {														
												public void run() {
													cusProcessDialog_getYzm.dismiss();
													Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
												}
											});
										}
								}
							});
						}
					}
				}
			}});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				PhoneBindActivity.this.finish();
			}
		});		

	}	
	@Override
	protected void onDestroy() {
		// Stops the timer so its ticks no longer update the button once the activity is gone.
		time.cancel();
		super.onDestroy();
	}
	/**
	 * Resource ids are looked up by name through MResource, so the layout must define these five
	 * ids.
	 */
	private void findView() 
	{
		phoneNum=( EditText )findViewById(MResource.getIdByName(getApplicationContext(), "id", "bind_phone_num"));
		phoneCode=(EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "bind_phone_code"));
		closeBtn=(ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "webview_close"));
		bindOkBtn=(Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "bind_phone_ok"));
		getCodeBtn=(Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "bind_phone_get_code"));
	}
	
	/**
	 * Returns the text after the first "={" up to the first "}" in content; for "a={xyz}" that is
	 * "xyz". content must contain a "}" after the marker, otherwise substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String gatValue(String content, String key)
	{
		String marker = "={";
		int start_flag = content.indexOf(marker);
		return content.substring(start_flag+marker.length(), content.indexOf("}"));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key press, so the screen can be left only through the close button or
		// a successful bind.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false reports every touch that reaches the activity as unhandled.
		return false;
	}
	
	/**
	 * Static, and relies on fm being set in onCreate. It hides every added fragment, then either
	 * adds newInstance under showTag into the fragment_root container or shows the fragment that
	 * already holds that tag.
	 */
	public static void showFragment(String showTag, Fragment newInstance) {
		
		
		FragmentTransaction ft = fm.beginTransaction();
		List<Fragment> fragments = fm.getFragments();
		Fragment showFragment = fm.findFragmentByTag(showTag);
		for (int i = 0; i < fragments.size(); i++) {
			Fragment hideFragment = fragments.get(i);
			if (hideFragment != null && hideFragment.isAdded()) {
				ft.hide(hideFragment);
			}
		}
		if (showFragment == null) {
			ft.add(MResource.getIdByName(mContext, "id", "fragment_root"), newInstance, showTag);
		} else {
			// When the tagged fragment is already visible the method returns before commit, so the
			// hides queued above are discarded and nothing changes.
			if (showFragment.isVisible()) {
				return;
			}
			ft.show(showFragment);
		}
		ft.commit();
		
	}
	

	
	/**
	 * 设置获取验证码按钮是否可用
	 */
	private void showButtonEnable(boolean enable) 
	{
		// Only the background drawable changes here; clickability is set separately by the timer
		// callbacks.
		if (enable) 
		{
			getCodeBtn.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "zq_bind_phone_button_normal_bg"));
		} 
		else 
		{
			getCodeBtn.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "zq_bind_phone_button_lock_bg"));
		}
	}
	
	/**
	 * 60秒倒计时
	 */
	class TimeCount extends CountDownTimer 
	{
		/**
		 * Each tick locks the button and shows the whole seconds left; onFinish restores the
		 * normal background and label and makes the button clickable again.
		 */
		public TimeCount(long millisInFuture,long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			getCodeBtn.setText("重新获取验证码");
			showButtonEnable(true);
			getCodeBtn.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			showButtonEnable(false);
			getCodeBtn.setClickable(false);
			// Integer division truncates, so 59999 ms left shows as 59.
			getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
