/*
 * Shows the signed-in player's account center: account name, masked phone, email and real-name
 * status, with rows that open the bind, unbind, password and real-name screens. A caller enters
 * through startMe, which records the callback, caller context and entry flag in static fields
 * before onCreate reads them. onCreate looks up views, wires click handlers and fills the labels
 * from the static Users getters. onWindowFocusChanged and onResume fill the same labels again, so
 * changes made on the child screens show up on return.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AccessTokenKeeper;

public class PersonalActivity extends Activity{
	/* 新个人中心界面*/
	private static ElneraSDKInterface listener = null;
	private SharedPreferences userInfo;
	private TextView account;
	private TextView bindPhoneText;
	private TextView bindMailboxText;
	private TextView bindIdCardboxtext;
	private RelativeLayout relativeLayout1;
	
	private ImageView gamecenterback;
	private RelativeLayout bindPhoneNum;
	private RelativeLayout bindIdCard;
	private RelativeLayout bindEmail;
	private RelativeLayout modifyPassword;
	private RelativeLayout more;
	private RelativeLayout logOut;
	private String url;
	private static AccessTokenKeeper atk;
	private static String nickName,headPicture;
	/**
	 * Set by startMe and used by onCreate for resource lookup; the back handler casts it to
	 * Activity, so callers must pass an Activity.
	 */
	private static Context mContext;
	/**
	 * Recomputed on each label fill; a visitor is a generated account with no phone, and the
	 * password row refuses to open for one.
	 */
	private static boolean isVisitor = false;
	private static int personCenterFlag = 1;	//入口
	
	/**
	 * startActivity only queues the launch, so assigning mContext and the flag after it still
	 * lands before onCreate runs.
	 */
	public static void startMe(Context context, ElneraSDKInterface callBack, int flag) {
		listener = callBack;
		Intent intent = new Intent(context, PersonalActivity.class);
		context.startActivity(intent);
		mContext = context;
		personCenterFlag = flag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// sStatus 1 forces portrait and 2 forces landscape; any other value keeps the default
		// orientation.
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(MResource.getIdByName(mContext, "layout", "zq_new_personal_activity"));
		atk = new AccessTokenKeeper(mContext);
		userInfo = getSharedPreferences("UserInfo",MODE_PRIVATE);
		nickName = userInfo.getString("nickname", "");
		headPicture = userInfo.getString("headpic", "");
		ZqDebug.debug("======nickname", nickName);
		ZqDebug.debug("======headPicture", headPicture);
		
		findView();
		setOnClick();
		
		final String userName = Users.getLogin_userName() ;
		// Matches "zqw" followed by exactly nine digits, e.g. "zqw123456789" matches while
		// "zqw12345678" does not.
		String regExp = "^zqw[0-9]{9}$";
		/**
		 * 用来判断帐号是不是一入游戏产生的帐号
		 */
		if(userName.matches(regExp) && (Users.getPhone()==null || "".equals(Users.getPhone()))){
			isVisitor = true;
			account.setText(Html.fromHtml(userName));
		}else{
			isVisitor = false;
			account.setText(userName);
		}          
		
		
		
		if(Users.getPhone() != null && !"".equals(Users.getPhone())){
			String phone = Users.getPhone();
			// Keeps the first three and the last two digits, e.g. "13812345678" becomes
			// "138******78"; indices 9 to 11 need the number to be at least 11 characters long.
			phone = phone.substring(0,3)+"******"+phone.substring(9,11);
			bindPhoneText.setText(phone);
		}else{
			bindPhoneText.setText("未绑定");
		}
		if(Users.getEmail() != null && !"".equals(Users.getEmail())){
			bindMailboxText.setText(Users.getEmail());
		}else{
			bindMailboxText.setText("未绑定");
		}
		
		
		// Codes 1 to 4 mean verified, failed, pending and not verified. The verified and pending
		// states also make the row unclickable, and any other value leaves the label unchanged.
		String authresult = Users.getAuthresult();
		if("1".equals(authresult)){
			bindIdCardboxtext.setText("已实名");
			bindIdCard.setClickable(false);
		}else if("2".equals(authresult)){
			bindIdCardboxtext.setText("认证失败");
		}else if("3".equals(authresult)){
			bindIdCardboxtext.setText("实名认证中");
			bindIdCard.setClickable(false);
		}else if("4".equals(authresult)){
			bindIdCardboxtext.setText("未实名");
		}
		
	}
	
	public void  setOnClick(){
		gamecenterback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击后，回到游戏中去
				Activity ac = (Activity) mContext;
				
				// The game is notified before any screen closes. If the caller was a bind-phone,
				// bind-email or password screen, that screen is finished as well, so control
				// returns to the game and not to the caller.
				listener.backToGame();
				if(ac instanceof BindPhoneActivity){
					ac.finish();
				}
				if(ac instanceof BindEmailActivity){
					ac.finish();
				}
				if(ac instanceof ModifyPwdActivity){
					ac.finish();
				}
				PersonalActivity.this.finish();
			}
		});
		
		//电话点击事件
		bindPhoneNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A bound phone opens the unbind screen and an empty or null phone opens the bind
				// screen; both receive the same callback and entry flag.
				if(Users.getPhone() != null && !"".equals(Users.getPhone())){
					UnBindPhoneActivity.startMe(PersonalActivity.this, listener, personCenterFlag);
				}else{
					
					//跳转到还没绑定界面
					BindPhoneActivity.startMe(PersonalActivity.this, listener, personCenterFlag);
				}
			}
		});
		
		//邮箱点击事件
		bindEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindEmailActivity.startMe(PersonalActivity.this, listener, personCenterFlag);
			}
		});
		
		
		//身份证点击事件
		bindIdCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				checkIdCard();
			}
		});
		
		
		//修改密码点击事件
		modifyPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visitors have no password of their own to change, so the toast sends them to
				// bind a phone and reset the password from the login screen.
				if(isVisitor){
					Toast.makeText(mContext, "您的帐号是游客，请绑定手机后通过登录界面的找回密码功能重置密码", Toast.LENGTH_LONG).show();
				}else{
					ModifyPwdActivity.startMe(PersonalActivity.this, listener, personCenterFlag);
				}
			}
		});
		
		
		//更多
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a web page with a callback whose methods all do nothing, so nothing that
				// happens in that page reaches the game callback.
				ElneraSDK.openUrl(mContext, "http://time.gamevendor.example/rankList.html", new ElneraSDKInterface() {
					
					@Override
					public void webviewFinish() {
					}
					@Override
					public void versionReqFinish() {
						
					}
					@Override
					public void payFinish(int result) {
						
					}
					@Override
					public void loginOutFinish() {
						
					}
					@Override
					public void loginFinish(Boolean result, String uid, String sid,
							String msg) {
						
					}
					@Override
					public void exitGameFinish() {
						
					}
					@Override
					public void exitGameCancel() {
						
					}
					
					@Override
					public void backToGame() {

					}
					
					@Override
					public void animationFinish() {
					}
				});
			}
		});
		
		//退出按钮
		logOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout goes through the SDK with the caller's callback, and this screen then
				// closes itself.
				ElneraSDK.loginOut(PersonalActivity.this, listener);
				PersonalActivity.this.finish();
			}
		});
	}
	/**
	 * Only codes 2 and 4 open the real-name screen; 1 and 3 only show a toast. Because switch on a
	 * String calls hashCode, a null authresult throws NullPointerException here, while onCreate's
	 * equals checks tolerate null.
	 */
	private void checkIdCard(){
		Toast toast ;
		String authresult = Users.getAuthresult();
		switch (authresult) {
		case "1":      //已实名
			toast = Toast.makeText(mContext, "帐号已实名认证", Toast.LENGTH_SHORT);
			// A vertical margin of 0.5 moves the toast up by half the screen height from its
			// default position near the bottom.
			toast.setMargin(0,0.5f);
			toast.show();
			break;
		case "2":      //认证失败
			toast = Toast.makeText(mContext, "实名认证失败，请重新认证", Toast.LENGTH_SHORT);
			toast.setMargin(0,0.5f);
			toast.show();
			UserBindActivity.startMe(mContext);
			break;
		case "3":      //实名认证中
			toast = Toast.makeText(mContext, "实名认证中", Toast.LENGTH_SHORT);
			toast.setMargin(0,0.5f);
			toast.show();
			break;
		case "4":    //未实名
			//启动实名认证activity
			UserBindActivity.startMe(mContext);
			break;
		default:
			break;
		}
	}
	
	
	
	
	//find  各种id
	public void findView(){
		// Each view ID is resolved by name at runtime through MResource and not through a
		// generated R constant.
		relativeLayout1 = (RelativeLayout)findViewById(MResource.getIdByName(this, "id","relativeLayout1"));
		
		gamecenterback = (ImageView)findViewById(MResource.getIdByName(this, "id", "per_gamecenterback"));
		bindPhoneNum = (RelativeLayout)findViewById(MResource.getIdByName(this, "id", "bindPhoneNum"));
		bindIdCard = (RelativeLayout)findViewById(MResource.getIdByName(this, "id", "bindIdCard"));
		bindEmail = (RelativeLayout)findViewById(MResource.getIdByName(this, "id", "bindEmail"));
		modifyPassword = (RelativeLayout)findViewById(MResource.getIdByName(this, "id", "modifyPassword"));
		more = (RelativeLayout)findViewById(MResource.getIdByName(this, "id", "more"));
		logOut = (RelativeLayout)findViewById(MResource.getIdByName(this, "id", "logOut"));
		
		account = (TextView)findViewById(MResource.getIdByName(this, "id", "account"));
		bindPhoneText = (TextView)findViewById(MResource.getIdByName(this, "id", "bindphonetext"));
		bindMailboxText = (TextView)findViewById(MResource.getIdByName(this, "id", "bindmailboxtext"));
		bindIdCardboxtext = (TextView)findViewById(MResource.getIdByName(this, "id", "bindIdCardboxtext"));
		
	}
	
	
	// 焦点变化时刷新界面数据
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Runs on gaining and on losing focus, which covers returning from a child screen. It
		// repeats the visitor check and the phone and email labels but not the real-name label, so
		// that label only changes when onCreate runs again.
		final String userName = Users.getLogin_userName() ;
		String regExp = "^zqw[0-9]{9}$";
		/**
		 * 用来判断帐号是不是一入游戏产生的帐号
		 */
		if(userName.matches(regExp) && (Users.getPhone()==null || "".equals(Users.getPhone()))){
			isVisitor = true;
			account.setText(Html.fromHtml(userName));
		}else{
			isVisitor = false;
			account.setText(userName);
		}
		
		if(Users.getPhone() != null && !"".equals(Users.getPhone())){
			String phone = Users.getPhone();
			phone = phone.substring(0,3)+"******"+phone.substring(9,11);
			bindPhoneText.setText(phone);
		}else{
			bindPhoneText.setText("未绑定");
		}
		if(Users.getEmail() != null && !"".equals(Users.getEmail())){
			bindMailboxText.setText(Users.getEmail());
		}else{
			bindMailboxText.setText("未绑定");
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any third-party login type other than "001" closes this screen at once. The toast is
		// posted 300 ms later on mContext, the caller's context, which can still show it after
		// this activity has finished.
		if(LoginDialogDefault.thirdType != null && (!("001").equals(LoginDialogDefault.thirdType))){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
				}
			}, 300);
			finish();
		}else{
			//刷新界面数据
			account.setText(Users.getLogin_userName());
			
			if(Users.getPhone() != null && !"".equals(Users.getPhone())){
				String phone = Users.getPhone();
				phone = phone.substring(0,3)+"******"+phone.substring(9,11);
				bindPhoneText.setText(phone);
			}else{
				bindPhoneText.setText("未绑定");
			}
			if(Users.getEmail() != null && !"".equals(Users.getEmail())){
				bindMailboxText.setText(Users.getEmail());
			}else{
				bindMailboxText.setText("未绑定");
			}
			
		}
	}
}
