/*
 * Screen for changing the logged-in user's password. startMe stores the callback, the launching
 * context and a flag in static fields. onCreate and findView resolve the layout and view ids
 * through that static context, so startMe must run first. Submit validates both fields, sends old
 * and new password with the username and token from Users, and branches on the status: 200 saves
 * the encrypted new password and finishes, 416 reports a wrong old password, and 417 clears the
 * access token and asks for a fresh login. Any other status shows the server's message. The back
 * button closes this screen, also closes the launching screen when it is a PersonalActivity, and
 * calls backToGame.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class ModifyPwdActivity extends Activity { 
	private SharedPreferences sp;
	private AccessTokenKeeper atk;
    private EditText oldPwd;
    private EditText newPwd;
    private CheckBox showPwd;
    private Button submit;
    /**
     * Static, so it holds the context from the latest startMe call. Resource-id lookups, most
     * toasts and the back button's cast to Activity all use it.
     */
    static Context mContext;
    private static ElneraSDKInterface listener;
    private ImageView goback,gamecenter,online,bbs,webrefresh,gamecenterback;
    private RelativeLayout relativeLayout1;
    CusProcessDialog cusProcessDialog;
    private static int personCenterFlag = 1;
    
	public ModifyPwdActivity() {
		super();
	}

	/**
	 * The statics are written after startActivity returns; this works because startActivity only
	 * queues the launch, and onCreate runs later on the main thread.
	 */
	public static void startMe(Context context, ElneraSDKInterface callBack, int flag){
		listener = callBack;
		Intent intent=new Intent(context,ModifyPwdActivity.class);
		context.startActivity(intent);
		mContext = context;
		personCenterFlag = flag;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A value of 1 requests portrait and 2 requests landscape; any other value leaves the
		// orientation unrequested.
		if(ElneraSDK.sStatus==1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(ElneraSDK.sStatus==2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The layout id is resolved with the static mContext rather than this activity.
		setContentView(MResource.getIdByName(mContext, "layout", "zq_new_modify_pwd_activity"));

		atk=new AccessTokenKeeper(mContext);
		sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		cusProcessDialog = new CusProcessDialog(this, "正在提交...", false);
		
		// findView must come after setContentView, because findViewById searches the content view
		// just set; setOnClick then needs the views findView assigned.
		findView();
		setOnClick();
	}

	public void setOnClick() {
		gamecenterback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mContext must be an Activity, or this cast throws ClassCastException.
				Activity ac = (Activity)mContext;
				if (ac instanceof PersonalActivity) {
					ac.finish();
				}
				
				listener.backToGame();
				finish();
			}
		});
		
		// Only the new-password field is toggled; the old-password field always stays masked.
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(showPwd.isChecked())
					newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty-field checks run before the format rule, so each empty field gets its own
				// message.
				if(oldPwd.getText().toString() == null || "".equals(oldPwd.getText().toString())){
					Toast.makeText(mContext, "请输入旧密码", Toast.LENGTH_LONG).show();
				}else if(newPwd.getText().toString() == null || "".equals(newPwd.getText().toString())){
					Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_LONG).show();
				}else if(!RegisterCheck.isPwdUseful(oldPwd.getText().toString()) || !RegisterCheck.isPwdUseful(newPwd.getText().toString())){
					Toast.makeText(mContext, "密码由6-32位字母,数字,下划线组成", Toast.LENGTH_LONG).show();
				}else{
					cusProcessDialog.show();
					// Username and token are read from Users at submit time, so a login must have
					// filled them in first.
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_phonerevisepass(
							ModifyPwdActivity.this, 
							Users.getLogin_userName(), 
							oldPwd.getText().toString(),
							newPwd.getText().toString(),
							ElneraSDK.getAdvertInfo(ModifyPwdActivity.this),
							Users.getLogin_tocken())
							, new RequestListener() {
								
								@Override
								public void onIOException(IOException e) {
									// I/O failures are wrapped in ZQException and routed to
									// onError, so both kinds of failure share one path.
									onError(new ZQException(e));
								}
								
								@Override
								public void onError(ZQException e) {
									cusProcessDialog.dismiss();
									ZqDebug.debug("onError", "onError");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
										}
									});
								}
								
								@Override
								public void onComplete(final int networkStatus, final String response) {
									ZqDebug.debug("onComplete", "onComplete");
									ModifyPwdActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 200 means the change succeeded, 416 means the old
											// password was wrong, and 417 means the ticket
											// expired; every other status falls through to the
											// server message.
											if(networkStatus == 200){
												cusProcessDialog.dismiss();
												//修改成功，将新密码进行存储
												sp.edit().putString(Users.getLogin_userName(), ZQSDK_3DesKey.DES3_encrypt(newPwd.getText().toString())).commit();
												//更新最后一次登陆账号的密码
												SharedPreferences splastLoginInfo = getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
												SharedPreferences.Editor lastEditor = splastLoginInfo.edit();
												// clear() drops every other key in lastLoginInfo
												// before the three values are rewritten.
												lastEditor.clear();
												lastEditor.putString("name", Users.getLogin_userName());
												lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(newPwd.getText().toString()));
												lastEditor.putBoolean("mark", false);
												lastEditor.commit();
												Activity ac = (Activity)mContext;
												Toast.makeText(ModifyPwdActivity.mContext, "修改成功", Toast.LENGTH_LONG).show();
												
												finish();
											}else if (networkStatus == 416) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														cusProcessDialog.dismiss();
														Toast.makeText(
																mContext,
																"旧密码错误", Toast.LENGTH_LONG).show();
													}
												});
											} else if (networkStatus == 417) {
											    // 表示ticket票据过期
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														cusProcessDialog.dismiss();
														// The stored access token is cleared and the server
														// message is shown with a request to log in again;
														// the screen stays open.
														atk.cleanAccessToken();
														Toast.makeText(
																ModifyPwdActivity.this,
																HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",
																	Toast.LENGTH_LONG).show();
													}
												});
											} else {
												// For any other status the error text comes from the
												// response body through getHttpErrorMsg.
												cusProcessDialog.dismiss();
												Toast toast = Toast
														.makeText(ModifyPwdActivity.this,HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_SHORT);
												toast.setMargin(0, 0.5f);
												toast.show();
											}
										}
									});
								}
							});
				}
			}
		});
	}

	/**
	 * Every view is looked up by resource name through MResource with the static context.
	 */
	public void findView() {
		relativeLayout1=(RelativeLayout) findViewById(MResource.getIdByName(
	    		mContext, "id", "relativeLayout1"));
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(
				mContext, "id", "mopw_gamecenterback"));
		oldPwd=(EditText) findViewById(MResource.getIdByName(mContext, "id", "oldPwd"));
		newPwd=(EditText) findViewById(MResource.getIdByName(mContext, "id", "newPwd"));
		showPwd=(CheckBox) findViewById(MResource.getIdByName(mContext, "id", "show_pwd"));
		submit=(Button) findViewById(MResource.getIdByName(mContext, "id", "modify_pwd_submit"));
	}
}
