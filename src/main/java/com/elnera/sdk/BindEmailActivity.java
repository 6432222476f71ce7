/*
 * Screen where a logged-in user binds an email address to the account. startMe stores the caller's
 * listener and context in static fields and launches it. onCreate then sets orientation from
 * ElneraSDK.sStatus, inflates a layout looked up by name, and wires the back and submit buttons.
 * Submitting validates the address and sends a GET request through HttpUtil. On a 200 result it
 * records the email in Users and closes the screen.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;

import java.io.IOException;
import java.util.Timer;

public class BindEmailActivity extends Activity {
	CusProcessDialog cusProcessDialog;
	private static int personCenterFlag = 1;
	private RelativeLayout relativeLayout1;
	private ImageView goback, bbs, online, gamecenter, webrefresh, gamecenterback;
	private TextView userAccount,bindmail;
	private Button mail_submit;
	static ElneraSDKInterface listener;
	static Context mContext;
	static int ft;
	static String payUrl;

	int requestCode;
	String game = "lmzz_web";
	String key = "0";

	Timer timer;
	Handler mUiThreadHandler;
	String[] needUrl;
	/**
	 * Resource lookups, the back button and the result toasts all use these static fields, so the
	 * activity must be started through here; the context must be an Activity because the handlers
	 * cast it.
	 */
	public static void startMe(Context context, ElneraSDKInterface callBack, int flag) {
		listener = callBack;
		Intent intent = new Intent(context, BindEmailActivity.class);
		context.startActivity(intent);
		mContext = context;
		personCenterFlag = flag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 1 forces portrait and 2 landscape; any other value leaves orientation unchanged.
		if(ElneraSDK.sStatus == 1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);     //设置竖屏显示
		}else if(ElneraSDK.sStatus == 2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    //设置横屏显示  
		}
		// Layout and view ids are resolved by name at run time, so findView must follow
		// setContentView or findViewById returns null.
		setContentView(MResource.getIdByName(mContext, "layout", "zq_new_bind_email_activity"));
		
		cusProcessDialog = new CusProcessDialog(BindEmailActivity.this, "加载中...",false);
		
		findView();
		userAccount.setText(Users.getLogin_userName());
		this.setOnClick();
	}
	
	public void setOnClick(){
		
		gamecenterback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the launching PersonalActivity as well, so backing out returns straight
				// to the game after the listener is told.
				Activity ac = (Activity)mContext; 
				listener.backToGame();
				if(ac instanceof PersonalActivity){						
					ac.finish();
				}
				BindEmailActivity.this.finish();
			}
				
		});
		
		mail_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a stored user name no request is sent; the user is only told they are
				// not logged in.
				if(Users.getLogin_userName()== null || "".equals(Users.getLogin_userName())){
					Toast.makeText(BindEmailActivity.this, "您还没有登录", Toast.LENGTH_LONG).show();
				}else{
					String mail = bindmail.getText().toString();
					if (RegisterCheck.isEmail(mail)) {
						cusProcessDialog.show();
						// The request carries the user name, the new address, advert info and the
						// login token.
						String uri = HttpUtil.elneRa_phonebindingemail(BindEmailActivity.this, Users.getLogin_userName(), mail, ElneraSDK.getAdvertInfo(BindEmailActivity.this), Users.getLogin_tocken());
						HttpUtil.elneRa_DoGet(uri, new RequestListener() {
							
							// When the request fails before an answer, the progress dialog closes
							// and the user is told of the network failure.
							@Override
							public void onIOException(IOException e) {
								onError(new ZQException(e));
							}
							
							// UI work is posted with runOnUiThread, so the dialog and toast are
							// touched on the main thread whichever thread delivers the result.
							@Override
							public void onError(ZQException e) {
								ZqDebug.debug("onError", "onError");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cusProcessDialog.dismiss();
										Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
									}
								});
							}
							
							@Override
							public void onComplete(int resultCode, final String msg) {
								ZqDebug.debug("onComplete", "onComplete");
								Activity ac = (Activity)mContext;
								// Only 200 counts as success; any other code shows the server
								// message as mapped by HttpUtil.getHttpErrorMsg and keeps the
								// screen open for a retry.
								if (resultCode == 200) {
									// Posted through the launching activity; the saved email is
									// read from the input field at this moment, not captured at
									// submit time.
									ac.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											cusProcessDialog.dismiss();
											
											Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
											Users.setEmail(bindmail.getText().toString());
											BindEmailActivity.this.finish();
										}});
								}else {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											cusProcessDialog.dismiss();
											Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(msg), Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						});
						
					}else {
						Toast.makeText(mContext, "请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
					}
				}
			}
				
		});
	}
	
	/**
	 * Five views are looked up; the other ImageView fields stay null.
	 */
	public void findView(){
		relativeLayout1 = (RelativeLayout) this.findViewById(MResource.getIdByName(mContext, "id", "relativeLayout1"));
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mail_gamecenterback"));
		userAccount = (TextView) findViewById(MResource.getIdByName(mContext, "id", "useraccount"));
		bindmail = (TextView) findViewById(MResource.getIdByName(mContext, "id", "bindmail"));
		mail_submit = (Button) findViewById(MResource.getIdByName(mContext, "id", "mail_submit"));
	}
	
}
