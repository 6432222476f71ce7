/*
 * Screen for unbinding the current account's phone number. startMe stores the caller's context,
 * listener and flag in static fields, then launches the activity. onCreate reads those statics,
 * sets the orientation, loads the layout by name, shows a masked number and wires the buttons. One
 * button requests a verification code with an HTTP GET and starts a 60-second countdown that locks
 * the button. Submit sends the code and, on HTTP 200, opens BindPhoneActivity with the same
 * listener and flag and closes this screen. Network callbacks cast the static context to Activity,
 * so startMe must receive an Activity.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

/*******************************************************************************
 * 
 * 类: UnBindPhoneActivity 
 * 说明:解绑手机界面
 * 
 ******************************************************************************/
public class UnBindPhoneActivity extends Activity {
	int requestCode;
	static int ft;
	/**
	 * Starts at 1 until startMe overwrites it, and is passed unchanged to
	 * BindPhoneActivity.startMe after a successful unbind.
	 */
	private static int personCenterFlag = 1;
	
	/**
	 * Static caller context. findView resolves view ids through it, the callbacks cast it to
	 * Activity for runOnUiThread, and the back button finishes it when it is a PersonalActivity.
	 */
	static Context mContext;
	static ElneraSDKInterface listener;
	static String payUrl;
	
	private ImageView goback,gamequestion,gamenews,gamegift,gamecenterback,webrefresh;
	
	private static SharedPreferences sp;
	private static SharedPreferences splastLoginInfo;
	private static SharedPreferences spAutoLogin;
	private static SharedPreferences visitorLogin;
	String[] needUrl;
	Handler mUiThreadHandler;
	
	//手机解绑相应组件
	private TextView userAccount,phoneNum, phone_yzm_text;
	private Button  bindPhone_Submit ,phone_yzm_button;
	private static AccessTokenKeeper atk;
	CusProcessDialog cusProcessDialog_getYzm,cusProcessDialog_confrim;
	
	private RelativeLayout relativeLayout1;
	/**
	 * Countdown started in the code-request handler and cancelled in onDestroy.
	 */
	private TimeCount time;//验证码倒计时
	
	Timer timer;

	//调用本窗口的起始地址
	public static void startMe(final Context context,final ElneraSDKInterface alistener,final int flag) {
		// Assigning the statics here works because startActivity only queues the launch, so
		// onCreate of the new screen runs later and reads them.
		listener = alistener;
		Intent intent = new Intent(context, UnBindPhoneActivity.class);
		context.startActivity(intent);
		mContext = context;
		personCenterFlag = flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//横竖屏设置
		if(ElneraSDK.sStatus == 1){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(ElneraSDK.sStatus == 2){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The layout id is looked up by resource name at run time.
		setContentView(MResource.getIdByName(UnBindPhoneActivity.this, "layout", "zq_new_un_bind_phone_activity"));
				
		//初始化时间定时器
		time = new TimeCount(60000, 1000);
		atk = new AccessTokenKeeper(mContext);
		
		//实例化dialog
		cusProcessDialog_getYzm = new CusProcessDialog(this, "获取中...", false);
		cusProcessDialog_confrim = new CusProcessDialog(this, "更换中...", false);
		
		//获得用户密码的对象
		sp = this.getSharedPreferences("passwordFile",Context.MODE_PRIVATE);
		splastLoginInfo = this.getSharedPreferences("lastLoginInfo",Context.MODE_PRIVATE);
		spAutoLogin = this.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		visitorLogin = this.getSharedPreferences("visitorLogin", Context.MODE_PRIVATE);
		
		//初始化资源文件
		findView();
		//设置用户帐号
		userAccount.setText(Users.getLogin_userName());
		//设置手机号码(隐藏中间位数)
		if(Users.getPhone() != null && !"".equals(Users.getPhone())){
			String phone = Users.getPhone();
			// Keeps characters 0-2 and 9-10 and replaces 3-8 with six stars, so an 11-character
			// number stays 11 characters long. A number shorter than 11 characters throws
			// StringIndexOutOfBoundsException here and stops onCreate.
			phone = phone.substring(0, 3)+"******"+phone.substring(9, 11);
			phoneNum.setText(phone);
			// The number comes from Users rather than user input, so the field is shown read-only.
			phoneNum.setEnabled(false);
		}	
		setOnClick();
	}

	
	
	/***
	 * 手机解绑功能
	 * 
	 * */
	public void setOnClick() {
		//后退按钮
		gamecenterback.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Closes the personal-center screen behind this one when that is where startMe was
				// called from, then hands control back to the game through the listener.
				Activity ac = (Activity)mContext;
				if(ac instanceof PersonalActivity){
					ac.finish();
				}
				listener.backToGame();
				UnBindPhoneActivity.this.finish();
			}
		});
		//发送验证码
		 phone_yzm_button.setOnClickListener(new Button.OnClickListener() {
			 public void onClick(View v) {	
				if(Users.getLogin_userName()==null||"".equals(Users.getLogin_userName())){

					Toast.makeText(UnBindPhoneActivity.this, "您还没有登录", Toast.LENGTH_LONG).show();

				}
				else{	
					
					String verifyCode = phone_yzm_text.getText().toString();
					// The number checked and sent is the logged-in user's stored number, not
					// anything typed on this screen.
					String phoneNumber = Users.getPhone();
					if(phoneNumber==null||"".equals(phoneNumber)){
						Toast.makeText(UnBindPhoneActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();						
					}else{
						if (!RegisterCheck.isMobileNO(phoneNumber)){
							Toast.makeText(UnBindPhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						}
						else{
							cusProcessDialog_getYzm.show();
							
							// The countdown starts before the request is sent, so the button stays
							// locked for the full 60 seconds whatever the response.
							time.start();
							String getYzmUrl = HttpUtil.elneRa_PhoneBingDingValidate(UnBindPhoneActivity.this,
									Users.getLogin_userName(), phoneNumber, ElneraSDK.getAdvertInfo(UnBindPhoneActivity.this), Users.getLogin_tocken());
							// Every callback moves its dialog and toast work onto the UI thread
							// with runOnUiThread.
							HttpUtil.elneRa_DoGet(getYzmUrl, new RequestListener() {
								
								@Override
								public void onIOException(IOException e) {
									// Routes I/O failures through onError so they produce the same
									// dismiss and network-error toast.
									onError(new ZQException(e));
								}
								
								@Override
								public void onError(ZQException e) {
									ZqDebug.debug("onError","onError");
									UnBindPhoneActivity.this.runOnUiThread (new Runnable( ) {
								           public void run( ) {
								        	   cusProcessDialog_getYzm.dismiss( );
								        	   Toast.makeText(mContext, "网络异常，请检查网络后重试",Toast.LENGTH_LONG).show();
								          }
								     });
								}
								
								@Override
								public void onComplete(int code, final String result) {
									ZqDebug.debug("onComplete","onComplete");
									Activity ac = (Activity)mContext;
									if(code == 200){										
										ac.runOnUiThread (new Runnable(){
										    public void run( ) {
										    	cusProcessDialog_getYzm.dismiss( );
											    Toast.makeText(mContext, "发送成功", Toast.LENGTH_LONG).show();
										    }
										});
										
									}else if(code == 417){	
										 UnBindPhoneActivity.this.runOnUiThread (new Runnable( ) {  
										           public void run( ) {  
										        	 cusProcessDialog_getYzm.dismiss( );
										        	 AccessTokenKeeper atk = new AccessTokenKeeper(mContext);
										        	 atk.cleanAccessToken();
										        	 Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(result),Toast.LENGTH_LONG).show(); 
										          } 
										     }); 												
									}
									else{
										UnBindPhoneActivity.this.runOnUiThread (new Runnable( ) {  
									           public void run( ) {  
									        	   cusProcessDialog_getYzm.dismiss( );
									        	   Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(result),Toast.LENGTH_LONG).show(); 
									          } 
									     }); 
									}
								}
							});
						}
					}
				}	
				}
		 });
		 	
		 //提交解绑验证，发送请求		
	   bindPhone_Submit.setOnClickListener(new Button.OnClickListener() {    
		public void onClick(View v) {
			if(Users.getLogin_userName()==null||"".equals(Users.getLogin_userName())){
				Toast.makeText(UnBindPhoneActivity.this, "您还没有登录", Toast.LENGTH_LONG).show();
			}
			else{	
				String phoneNumber = Users.getPhone();
				if(phoneNumber==null||"".equals(phoneNumber)){
					Toast.makeText(UnBindPhoneActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();						
				}else{ 
					if (!RegisterCheck.isMobileNO(phoneNumber)){
						Toast.makeText(UnBindPhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					}else{
						// Only the verification code is typed by the user. Phone and login come
						// from Users.
						final String verifyCode = phone_yzm_text.getText().toString();
						if(verifyCode==null||"".equals(verifyCode)){
							Toast.makeText(UnBindPhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
						}else{
							if(verifyCode.length()<1){
								Toast.makeText(UnBindPhoneActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
							}else{
								cusProcessDialog_confrim.show();
								// Sends account, phone, code, advert info and login token in one
								// validation URL.
								String validateUrl = HttpUtil.elneRa_PhoneUnbindingvalidate(UnBindPhoneActivity.this,
										Users.getLogin_userName(), phoneNumber, verifyCode, ElneraSDK.getAdvertInfo(UnBindPhoneActivity.this), Users.getLogin_tocken());
								
								HttpUtil.elneRa_DoGet(validateUrl, new RequestListener() {
									
									@Override
									public void onIOException(IOException e) {
										onError(new ZQException(e));
									}
									
									@Override
									public void onError(ZQException e) {
										cusProcessDialog_confrim.dismiss();
										ZqDebug.debug("onError","onError");
										UnBindPhoneActivity.this.runOnUiThread (new Runnable( ) {
									           public void run( ) {
									        	   Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
									           }
									     });
									}
									
									@Override
									public void onComplete(int code, final String result) {
										Activity ac = (Activity)mContext;
										if(code == 200){										
											ac.runOnUiThread (new Runnable( ) {  
										           public void run( ) {  
										        	   cusProcessDialog_confrim.dismiss();
										        	   ZqDebug.debug("UnBindPhoneActivity", "验证成功");
										        	   // Success continues into the bind screen, passing
										        	   // the same listener and flag so the bind screen gets
										        	   // the same ones.
										        	   BindPhoneActivity.startMe(UnBindPhoneActivity.this, listener, personCenterFlag);
										        	   UnBindPhoneActivity.this.finish();
										           }
										     });
											
										}else{
											UnBindPhoneActivity.this.runOnUiThread (new Runnable( ) {  
										           public void run( ) {  
										        	   cusProcessDialog_confrim.dismiss();
										        	   Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(result), Toast.LENGTH_LONG).show();
										           }
										     });
										}
									}
								});
							}
						}
					}
					
				}
				
			}
		}
	   });
		
	}


	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick or onFinish calls from touching this screen's button
		// after it is destroyed.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * 根据id加载控件
	 */
	public void findView(){
 		// Every id is resolved by name through mContext, so these lookups depend on startMe having
 		// set it.
 		relativeLayout1 = (RelativeLayout)findViewById(MResource.getIdByName(mContext, "id", "relativeLayout1"));
		gamecenterback = (ImageView)findViewById(MResource.getIdByName(mContext, "id", "un_phone_gamecenterback"));
		userAccount = (TextView)findViewById(MResource.getIdByName(mContext, "id", "un_useraccount"));
		phoneNum = (TextView)findViewById(MResource.getIdByName(mContext, "id", "un_bindnum"));
		
		phone_yzm_text = (TextView)findViewById(MResource.getIdByName(mContext, "id", "un_phone_yzm_text"));
		phone_yzm_button = (Button)findViewById(MResource.getIdByName(mContext, "id", "un_phone_yzm_button"));
		
		bindPhone_Submit = (Button)findViewById(MResource.getIdByName(mContext, "id", "un_BindPhone_submit"));
		
		    
	}
	
	//设置按钮背景，默认应该是可点，点击后为不可点击
	@SuppressWarnings("deprecation")
	private void showButtonEnable(boolean enable){
		// Picks the focus image when enable is true (countdown finished) and the plain image while
		// counting down. A missing or unreadable asset is caught and printed, leaving the old
		// background.
		try
		{
		     AssetManager assetManager = getResources().getAssets();
		     String imageName = null;
		     if(enable)
		    	 imageName="zq_game_center_btn_focus.png";
		     else 
		    	 imageName="zq_game_center_btn.png";
		     InputStream inputStream = assetManager.open(imageName);
		     Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		     inputStream.close();
		     Drawable drawable = new BitmapDrawable(bitmap);
	         // decodeStream returns null for data it cannot decode, in which case the background
	         // is left as it was.
	         if (bitmap != null) {
	        	 phone_yzm_button.setBackgroundDrawable(drawable); // 设置背景
	         }
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
		
	}
	
	
	
	/**
	 * 时间定时器
	 * 
	 * */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button text, image and clickability so a new code can be requested.
			phone_yzm_button.setText("重新获取验证码");
			showButtonEnable(true);
			phone_yzm_button.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Runs on every tick, so the asset image is decoded again about once a second during
			// the 60-second countdown.
			showButtonEnable(false);
			phone_yzm_button.setClickable(false);
			phone_yzm_button.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
}
