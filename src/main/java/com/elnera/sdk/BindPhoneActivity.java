/*
 * Lets the logged-in player bind a phone number. The static sendCode and bindPhone do the work, so
 * LoginDialogBindFragment reuses them with its own account and token. startMe keeps the caller
 * context and callback in static fields before starting the activity. Both helpers check the
 * number with RegisterCheck and send the request through HttpUtil.elneRa_DoGet. They hand the
 * answer to Answer, which shows the result on the UI thread and runs a follow-up only on status
 * 200.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;

import java.io.IOException;

/*******************************************************************************
 * 
 * 类: BindPhoneActivity 
 * 说明:绑定手机界面（个人中心未绑定手机时，或解绑原手机后绑定新手机）
 * 
 ******************************************************************************/
public class BindPhoneActivity extends Activity {

	/**
	 * Set by startMe and read by the back button, so startMe has to run before this activity
	 * opens.
	 */
	static Context mContext;
	static ElneraSDKInterface listener;

	private ImageView gamecenterback;
	private TextView phoneNum, phone_yzm_text;
	private Button phone_yzm_button, bindPhone_submit;

	//调用本窗口的起始地址
	public static void startMe(Context context, ElneraSDKInterface alistener, int personCenterFlag) {
		listener = alistener;
		mContext = context;
		context.startActivity(new Intent(context, BindPhoneActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//横竖屏设置
		if (ElneraSDK.sStatus == 1) {
			// sStatus 1 locks portrait and 2 locks landscape. Any other value leaves the
			// orientation to the system.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// requestWindowFeature is only accepted before content is set, which is why it comes
		// first. The layout and all views are looked up by name through MResource.
		setContentView(MResource.getIdByName(this, "layout", "zq_new_bind_phone_activity"));
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(this, "id", "phone_gamecenterback"));
		phoneNum = (TextView) findViewById(MResource.getIdByName(this, "id", "bindnum"));
		phone_yzm_text = (TextView) findViewById(MResource.getIdByName(this, "id", "phone_yzm_text"));
		phone_yzm_button = (Button) findViewById(MResource.getIdByName(this, "id", "phone_yzm_button"));
		bindPhone_submit = (Button) findViewById(MResource.getIdByName(this, "id", "bindPhone_submit"));

		//后退按钮
		gamecenterback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When opened from PersonalActivity, that screen is closed as well, so going back
				// returns to the game instead of the personal center.
				if (mContext instanceof PersonalActivity) {
					((Activity) mContext).finish();
				}
				listener.backToGame();
				BindPhoneActivity.this.finish();
			}
		});
		//发送验证码
		phone_yzm_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Account and token come from the current login in Users. The button is passed in
				// so the countdown can be shown on it.
				sendCode(BindPhoneActivity.this, Users.getLogin_userName(), Users.getLogin_tocken(),
						phoneNum.getText().toString(), phone_yzm_button);
			}
		});
		//提交绑定，绑定成功后关闭本界面
		bindPhone_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bindPhone(BindPhoneActivity.this, Users.getLogin_userName(), Users.getLogin_tocken(),
						phoneNum.getText().toString(), phone_yzm_text.getText().toString(), new Runnable() {
							public void run() {
								BindPhoneActivity.this.finish();
							}
						});
			}
		});
	}

	/**
	 * 向要绑定的手机发送验证码，按钮倒计时60秒
	 */
	static void sendCode(final Activity activity, String account, String token, String phone,
			final Button codeButton) {
		// An invalid number stops here, before the countdown starts and before any request is
		// sent.
		if (!RegisterCheck.isMobileNO(phone)) {
			Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Counts down 60000 ms in 1000 ms steps. For example, 59500 ms left shows "59秒". The
		// button is enabled again after a minute, whatever the server answers.
		new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				codeButton.setEnabled(false);
				codeButton.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				codeButton.setEnabled(true);
				codeButton.setText("重新获取验证码");
			}
		}.start();
		// The countdown is already running before the server answers. This Answer has no dialog
		// and no follow-up, so it only shows a toast.
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneBingDingValidate(activity, account, phone,
				ElneraSDK.getAdvertInfo(activity), token), new Answer(activity, "发送成功", null, null));
	}

	/**
	 * 绑定手机，成功后记录手机号并执行 bound
	 */
	static void bindPhone(Activity activity, String account, String token, String phone, String code,
			Runnable bound) {
		// Checks run in order: first the number, then the code. A null code and "" both count as
		// empty.
		if (!RegisterCheck.isMobileNO(phone)) {
			Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (code == null || "".equals(code)) {
			Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is passed to Answer, which dismisses it whatever the status is.
			CusProcessDialog dialog = new CusProcessDialog(activity, "绑定中...", false);
			dialog.show();
			HttpUtil.elneRa_DoGet(HttpUtil.elneRa_Phonebindingphone(activity, account, phone, code,
					ElneraSDK.getAdvertInfo(activity), token), new Answer(activity, "绑定成功", dialog, new Runnable() {
						public void run() {
							// Runs only on status 200. The number is stored in Users before the
							// caller's follow-up, which finishes this activity or closes the login
							// dialog.
							Users.setPhone(phone);
							bound.run();
						}
					}));
		}
	}

	/** 服务器的回答：200 提示成功并执行 done，417 清除握手密钥，其他提示错误信息 */
	private static class Answer implements RequestListener {
		private final Activity activity;
		private final String success;
		private final CusProcessDialog dialog;
		private final Runnable done;

		Answer(Activity activity, String success, CusProcessDialog dialog, Runnable done) {
			this.activity = activity;
			this.success = success;
			this.dialog = dialog;
			this.done = done;
		}

		@Override
		public void onIOException(IOException e) {
		}

		@Override
		public void onError(ZQException e) {
			// A failed request is shown through status 0, which is the network-error branch.
			show(0, null);
		}

		@Override
		public void onComplete(int networkStatus, String response) {
			show(networkStatus, response);
		}

		private void show(final int networkStatus, final String response) {
			// Listener calls arrive on the request's worker thread, so dismissing the dialog and
			// showing toasts are posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (networkStatus == 200) {
						Toast.makeText(activity, success, Toast.LENGTH_LONG).show();
						if (done != null) {
							done.run();
						}
					} else if (networkStatus == 0) {
						Toast.makeText(activity, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					} else if (networkStatus == 417) {
						// Status 417 clears the stored Handshake keys (see AccessTokenKeeper) and
						// asks the player to log in again.
						new AccessTokenKeeper(activity).cleanAccessToken();
						Toast.makeText(activity, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(activity, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
}
