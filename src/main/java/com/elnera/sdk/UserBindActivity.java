/*
 * Collects a real name and ID card number, checks them locally with RegisterCheck, and sends them
 * with the saved account name and login token through HttpUtil.elneRa_DoGet. It then reacts to the
 * HTTP code and the JSON "status" field. startMe must run first: it stores the launching activity
 * in the static mContext and activity fields, and the two-argument form also sets the static
 * pay-or-login flag. The OK handler, the close and back confirmations and showFragment all read
 * that shared static state. The hardware back key is swallowed, so the close and back buttons,
 * through a confirmation dialog, are the only way out besides a finished request.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.elnera.sdk.widget.RoundDialog;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证界面
 */
public class UserBindActivity extends FragmentActivity{


	/**
	 * Static, and overwritten from the name field on each OK click.
	 */
	private static  String mRealname;
	private static  String  mIdcard;                  //身份证号
	private static  String mAccountName;				//帐号
	private EditText userID;
	private EditText userName;
	private Button userOk;
	private RoundDialog mRoundDialog;
	
	private TextView mTvAnnotation;
	
	/**
	 * The launching activity, not this screen. Toasts and the request callback's UI posting go
	 * through it and the activity field below.
	 */
	private static Context mContext;
	private static Activity activity;

	//用于判断是支付的认证 还是登录的认证
	//true 为支付的是否实名认证，false 为登录的是否实名认证
	private static boolean mPayOrLogin = false;

	/**
	 * 跳转当前用户绑定界面
	 * @param context
	 * @param payOrLogin 
	 */
	public static void startMe(Context context, boolean payOrLogin) {
		// Only this overload writes the flag. The one-argument startMe leaves whatever value an
		// earlier call stored.
		mPayOrLogin = payOrLogin;
		mContext = context;
		activity = (Activity) context;
		Intent intent = new Intent(context, UserBindActivity.class);
		((Activity) context).startActivity(intent);
	}
	public static void startMe(Context context) {
		mContext = context;
		activity = (Activity) context;
		Intent intent = new Intent(context, UserBindActivity.class);
		((Activity) context).startActivity(intent);
	}



	/**
	 * onCreate reads the static state that startMe set, so it depends on startMe having been
	 * called first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout", "zq_user_bind_fragment"));
		// Stored in a static field so the static showFragment can reach this screen's fragment
		// manager.
		fm = getSupportFragmentManager();
		userID=(EditText)findViewById(MResource.getIdByName(getApplicationContext(), "id", "userID"));
		userName=(EditText)findViewById(MResource.getIdByName(getApplicationContext(), "id", "userName"));
		Log.e("error", "打开身份验证界面");
		mTvAnnotation = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "zq_id_card_annotation"));

		// The int passed to setText is used as a string resource id. The login text is the
		// default, and the line below may replace it.
		mTvAnnotation.setText(MResource.getIdByName(getApplicationContext(), "string", "zq_bind_idcard_text_login"));
		// Equivalent to mPayOrLogin || loginflag "1". For example, a login flow with flag "0"
		// keeps the login text, while a pay flow always shows the pay text.
		if ((!mPayOrLogin && "1".equals(Users.getLoginflag()) )|| mPayOrLogin) {
			mTvAnnotation.setText(MResource.getIdByName(getApplicationContext(), "string", "zq_bind_idcard_text_pay"));
		}

		closeBtn = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "webview_close"));
		backBtn = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "webview_back"));
		userOk= (Button)findViewById(MResource.getIdByName(getApplicationContext(), "id", "userOK"));

		//确定
		userOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRealname = userName.getText().toString();
				mIdcard = userID.getText().toString();

				// An empty or invalid name stops here with a toast. The ID card check below runs
				// only after the name passes, so no request is sent until both pass.
				if (mRealname == null || "".equals(mRealname) || !RegisterCheck.isName(mRealname)) {
					Toast.makeText(mContext, "请输入正确的姓名", Toast.LENGTH_LONG).show();
					return ;
				}

				if (mIdcard == null || "".equals(mIdcard) || !RegisterCheck.isIdCard(mIdcard)) {
					Toast.makeText(mContext, "请输入正确的身份证号码", Toast.LENGTH_LONG).show();
					return ;
				}
				// The account comes from the "lastLoginInfo" preferences, key "name", and is empty
				// if nothing was saved.
				mAccountName = (mContext.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE)).getString("name", "");
				HttpUtil.elneRa_DoGet(
						HttpUtil.elneRa_UserBingDingValidate(mContext, mAccountName, mRealname, mIdcard, Users.getLogin_tocken()),
						new RequestListener() {

							@Override
							public void onIOException(IOException e) {
								// Wraps the I/O failure so both failure paths share one handler.
								// That handler shows a network toast and closes this screen.
								onError(new ZQException(e));
							}

							@Override
							public void onError(ZQException e) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext,"网络异常，请检查网络后重试",Toast.LENGTH_LONG).show();
										finish();
									}
								});
							}

							@Override
							public void onComplete(final int networkStatus, final String response) {
								ZqDebug.debug("==验证码状态==", networkStatus + "");
								ZqDebug.debug("==获取验证码==", response);
								// The callback may arrive off the main thread, so the response is
								// handled on the UI thread. The finish calls inside the callback
								// close UserBindActivity itself.
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (networkStatus == 200) {
											try {
												JSONObject json = new JSONObject(response);
												// A reply without "status" counts as 503. For
												// example, {"status":502} shows "already verified"
												// and the screen stays open. Only 200 marks the user
												// as pending review with authresult "3" and closes
												// the screen. A status outside 200 and 501 to 503
												// shows nothing.
												int status = json.optInt("status", 503);
												if (status == 501)
												{
													Toast toast = Toast.makeText(mContext, "账号不存在",Toast.LENGTH_SHORT);
													toast.setMargin(0,0.5f);
													toast.show();
												}else if(status == 502){
													Toast toast = Toast.makeText(mContext, "此帐号已认证，无法再认证",Toast.LENGTH_SHORT);
													toast.setMargin(0,0.5f);
													toast.show();
												}else if(status == 200){
													Toast toast = Toast.makeText(mContext, "信息提交成功，请耐心等候审核",Toast.LENGTH_SHORT);
													toast.setMargin(0,0.5f);
													toast.show();
													//认证后服务器再去验证
													Users.setAuthresult("3");
													finish();
												}else if(status==503){
													Toast toast = Toast.makeText(mContext, "身份证号格式错误",Toast.LENGTH_SHORT);
													toast.setMargin(0,0.5f);
													toast.show();
												}

											} catch (JSONException e) {
												e.printStackTrace();
												Toast.makeText(mContext, "信息校验失败，请重新提交信息",Toast.LENGTH_SHORT).show();
											}

										}else if(networkStatus==417){
											// This code already runs on the UI thread, and
											// runOnUiThread executes the runnable at once when
											// called there.
											activity.runOnUiThread(new Runnable() {

												@Override
												public void run() {

													AccessTokenKeeper atk = new AccessTokenKeeper(mContext);
													atk.cleanAccessToken();
													Toast toast = Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",Toast.LENGTH_SHORT);
													toast.setMargin(0,0.5f);
													toast.show();
													finish();
												}

											});
										}
										else {
											// Any other HTTP code keeps the form open so the user
											// can resubmit.
											Toast toast = Toast.makeText(mContext, "信息校验失败，请重新提交信息",Toast.LENGTH_SHORT);
											toast.setMargin(0,0.5f);
											toast.show();
										}
									}

								});
							}
						});
			}
		});



		// In a pay flow the pay warning is always shown. Otherwise the login-blocking warning
		// appears only when loginflag is "0", and any other flag also gets the pay warning.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPayOrLogin) {
					openPayAffirmDialog();
					return;
				}
				if ("0".equals(Users.getLoginflag())) {
					openLoginAffirmDialog();
				} else {
					openPayAffirmDialog();
				}

			}
		});
		// Works the same way as the close button.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPayOrLogin) {
					openPayAffirmDialog();
					return;
				}
				if ("0".equals(Users.getLoginflag())) {
					openLoginAffirmDialog();
				} else {
					openPayAffirmDialog();
				}
			}
		});

	}


	private static String result;
	private static String m_sign;
	private static String  mGameid;                  //游戏ID
	private static String  mSystemparms;
	private static int[]    needurl;
	private static String  mRealNameString;          //实名认证
	private static String  mRemark;              	 //备注
	private static String mAccountType;
	private static String mIp = null;
	private static CusProcessDialog dialog;

	private ImageView closeBtn;
	private ImageView backBtn;

	private static ElneraSDKInterface mCallBack;


	/**
	 * Returns the text between the first "={" and the first "}". For example, "x={abc}" gives
	 * start 1+2=3 and end 6, so the result is "abc".
	 */
	public static String gatValue(String result,String key) {

		String marker="={";
		int  start=result.indexOf(marker)+marker.length();
		int  end=result.indexOf("}");
		return result.substring(start,end);

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key on key-down means the system back key never closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}



	/* 屏蔽触屏事件 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning false leaves touches that no view handled unconsumed.
		return false;
	}

	/**
	 * "Cancel" only dismisses the dialog, while "OK" dismisses it and closes this screen. The
	 * width is set to 300dp, converted to pixels, on the created window before it is shown.
	 */
	private void openLoginAffirmDialog()
	{
		RoundDialog.Builder customBuilder = new RoundDialog.Builder(this);
		customBuilder
				.setTitle("提示")
				.setMessage("若不实名认证将不能进入游戏，是否关闭？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
		mRoundDialog = customBuilder.create();
		WindowManager.LayoutParams lp = mRoundDialog.getWindow().getAttributes();
		lp.width = DisplayUtils.dip2px(this, 300);
		mRoundDialog.getWindow().setAttributes(lp);
		mRoundDialog.show();
	}

	/**
	 * Has the same structure as the login dialog; only the message differs.
	 */
	private void openPayAffirmDialog()
	{
		RoundDialog.Builder customBuilder = new RoundDialog.Builder(this);
		customBuilder
				.setTitle("提示")
				.setMessage("若不实名认证将不能充值，是否关闭？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
		mRoundDialog = customBuilder.create();
		WindowManager.LayoutParams lp = mRoundDialog.getWindow().getAttributes();
		lp.width = DisplayUtils.dip2px(this, 300);
		mRoundDialog.getWindow().setAttributes(lp);
		mRoundDialog.show();
	}

	private static FragmentManager fm;
	private FragmentTransaction ft;
	/**
	 * The static fm is this screen's, set in onCreate. Every added fragment is hidden, then the
	 * tagged one is added or shown. If it is already visible, the method returns before commit, so
	 * the queued hides are dropped.
	 */
	static public  void showFragment(String showTag,Fragment newInstance)
	{
		FragmentTransaction ft = fm.beginTransaction();
		List<Fragment> fragmentList = fm.getFragments();
		Fragment showFragment = fm.findFragmentByTag(showTag);
		for(int i = 0; i < fragmentList.size(); ++i){
			Fragment fragmentFromList = fragmentList.get(i);
			if(fragmentFromList != null && fragmentFromList.isAdded()){
				ft.hide(fragmentFromList);
			}
		}
		if (showFragment == null) {
			// The container id is looked up by name through the launching activity's context.
			ft.add(MResource.getIdByName(mContext, "id", "fragment_root"), newInstance, showTag);
		}else {
			if (showFragment.isVisible()) {
				return;
			}
			ft.show(showFragment);
		}
		ft.commit();
	}
}
