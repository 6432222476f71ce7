/*
 * Runs a QQ login through the Tencent SDK and then binds the result to the game server. login()
 * stores the caller's context and callback in static fields and starts this activity. onCreate
 * either reuses a still-valid Tencent session or creates one from thirdlogin.properties and starts
 * authorization. The authorization result arrives through onActivityResult, which hands it to the
 * SDK and so reaches UiListener. On success, doLogin sends the openid, token and expiry to the
 * server's third-party binding request and reports the outcome through the stored callback. The
 * static fields outlive each activity instance, so login() must run before the activity starts.
 */
package com.elnera.sdk.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.LoginDialogDefault;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.PropertiesUtil;

import java.io.IOException;
import java.util.Properties;

public class QQAuthActivity extends Activity {
	/**
	 * Static so that a valid session survives between launches, letting onCreate skip a second
	 * authorization.
	 */
	private static Tencent mTencent;

	private static Context mContext;

	private static AccessTokenKeeper atk;
	
	private CusProcessDialog cusProcessDialogLogin;
	
	private static ElneraSDKInterface mCallback;

	/**
	 * The activity depends on mContext and mCallback being set here, so it should be started
	 * through this method rather than by a plain intent.
	 */
	public static void login(Context context, ElneraSDKInterface callback) {
		mContext = context;
		mCallback = callback;
		Intent intent = new Intent(context, QQAuthActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sStatus 1 forces portrait and 2 forces landscape; any other value leaves the default
		// orientation.
		if(ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if(ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Built on the launching context rather than this activity, because doLogin finishes the
		// activity before showing the dialog.
		cusProcessDialogLogin = new CusProcessDialog(mContext, "登录中...", false);
		
		if (mTencent != null && mTencent.isSessionValid()) {
			doLogin(mTencent);
		} else {
			// The properties file must supply QQ_APP_ID and QQ_SCOPE, which are used for the new
			// instance and the authorization scope.
			Properties properties = PropertiesUtil.getProperties(mContext, "thirdlogin.properties");
			String appId = properties.getProperty("QQ_APP_ID");
			String scope = properties.getProperty("QQ_SCOPE");
			mTencent = Tencent.createInstance(appId, this);
			mTencent.login(this, scope, new UiListener());
		}
	}

	private void doLogin(Tencent tencent) {
		atk = new AccessTokenKeeper(mContext);

		final String openid = tencent.getOpenId();
		// The expiry is turned into a string by concatenation, and the remark sent to the server
		// is always "0".
		String expiration = tencent.getExpiresIn()+"";
		String token = tencent.getAccessToken();
		String adverInfo = ElneraSDK.getAdvertInfo(this);
		String gameId = ElneraSDK.getGameId(this);
		String remark = "0";
		
		// The activity closes before the request starts, so later UI work goes through
		// runOnUiThread or the caller's context.
		finish();
		cusProcessDialogLogin.show();
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneThirdBinding(this,LoginDialogDefault.THIRDTYPE_QQ,openid,token,expiration,adverInfo,gameId,remark),new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onError(ZQException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onComplete(final int status,final String result) {
				ZqDebug.debug("QQ SSO", status + "," + result);
				cusProcessDialogLogin.dismiss();
				if(status == 200){
					// A null parse result counts as a failed login. Otherwise the openid becomes
					// the login user name, and the callback gets whatever result, id and token
					// Users currently holds.
					if(HttpUtil.elneRa_AnalyticalThirdLoginData(QQAuthActivity.this,result) == null){
						Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show();
						Users.setLoginResult(false);
					}else{
						Users.setLogin_userName(openid);
						mCallback.loginFinish(Users.getLogin_Result(),Users.getLogin_id(),Users.getLogin_userName(),Users.getLogin_tocken());
						LoginDialogDefault.closeLoginDialog();
					}
				}else if(status == 416){
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(result), Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
							mTencent.logout(QQAuthActivity.this);
							login(mContext, mCallback);
						}
					});
				}else if(status == 417){
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {
							atk.cleanAccessToken();
							Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(result)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
						}
					});
				}else{
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(result), Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
						}
					});
				}
				
			}
		});
	}

	/**
	 * Passing the result to the Tencent SDK is what delivers it to UiListener. The activity
	 * finishes only when an instance exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
			finish();
		}
	}

	/**
	 * Cancel and error close the activity with a toast. Success continues to doLogin with the
	 * shared mTencent.
	 */
	private class UiListener implements IUiListener {
		@Override
		public void onCancel() {
			Toast.makeText(QQAuthActivity.this, "授权取消", Toast.LENGTH_LONG).show();
			QQAuthActivity.this.finish();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(QQAuthActivity.this, "Auth exception : " + e.errorMessage,
					Toast.LENGTH_LONG).show();
			QQAuthActivity.this.finish();
		}

		@Override
		public void onComplete(Object response) {
			doLogin(mTencent);
			Toast.makeText(QQAuthActivity.this, "授权成功", Toast.LENGTH_SHORT)
			.show();
		}
	}
}
