/*
 * Lets the user set a new password after phone verification. The fragment reads the account and
 * validation code from its arguments, checks the two password fields, then sends a new-password
 * request through HttpUtil. On completion it stores the encrypted password in the passwordFile,
 * lastLoginInfo and autoLoginInfo preferences. It also writes the password through SDCardUtil when
 * the saved "mark" flag allowed it. It then swaps the login dialog to the default fragment.
 * setValues must be called before the fragment is shown, because the context and callback it
 * stores are handed on to that next fragment.
 */
package com.elnera.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;

public class LoginDialogVerifyFragment extends Fragment {

	/**
	 * Context and callback supplied by setValues; they are passed unchanged to the default login
	 * fragment shown after success.
	 */
	private Context mContext;
	private ElneraSDKInterface mCallback;
	private SharedPreferences sp;
	/**
	 * Assigned only inside the success handler, not when the view is created.
	 */
	private SharedPreferences autoLoginInfo;
	private SharedPreferences splastLoginInfo;
	private Button verifyOK;
	private EditText verifyPwd;
	private EditText verifyRePwd;
	private String account;
	private String passValidateCode;
	private String password;
	private String rePassword;
	/**
	 * Shown just before the request goes out and dismissed in each of the three listener
	 * callbacks.
	 */
	private CusProcessDialog cusProcessDialogOP;

	public void setValues(Context context, ElneraSDKInterface callback) {
		mContext = context;
		mCallback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(MResource.getIdByName(getActivity(),
				"layout", "zq_login_dialog_verify_fragment"), null);
		Bundle bundle = getArguments();
		// Both keys must be in the arguments; if no arguments bundle was set, getArguments returns
		// null and these reads throw NullPointerException.
		account = bundle.getString("account");
		passValidateCode = bundle.getString("passValidateCode");
		cusProcessDialogOP = new CusProcessDialog(getActivity(), "操作中...",
				false);

		sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		// Read once, defaulting to true when absent. The value captured here decides later whether
		// SDCardUtil.writeFile runs, even though the success handler itself writes mark=false.
		final boolean markFlag = splastLoginInfo.getBoolean("mark", true);

		verifyPwd = (EditText) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "verifyPwd"));

		verifyRePwd = (EditText) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "verifyRePwd"));

		verifyOK = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "verifyOK"));
		verifyOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password = verifyPwd.getText().toString();
				rePassword = verifyRePwd.getText().toString();

				// Format is checked before the match, so a pair that fails both rules shows only
				// the format message; the request is sent only when both checks pass.
				if (!RegisterCheck.isPwdUseful(password)) {
					Toast toast = Toast.makeText(getActivity(),
							"密码由6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_SHORT);
					// The vertical margin is a fraction of the container size, so 0.5f moves the
					// toast up by half its height from the default position.
					toast.setMargin(0, 0.5f);
					toast.show();

				} else if (!password.equals(rePassword)) {
					Toast toast = Toast.makeText(getActivity(), "两次密码输入不一致",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
					cusProcessDialogOP.show();
					// The request is built from the account, the new password, the validation code
					// and the advert info; the outcome depends only on which listener callback
					// fires.
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneNewPassword(getActivity(),
									account, password, passValidateCode,
									ElneraSDK.getAdvertInfo(getActivity())),
							new RequestListener() {
								@Override
								public void onIOException(final IOException e) {
									// Dialog and toast work is posted with runOnUiThread rather
									// than done directly in the callback.
									getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															cusProcessDialogOP
																	.dismiss();
															Toast.makeText(
																	getActivity(),
																	"网络异常，请检查网络后重试",
																	Toast.LENGTH_LONG)
																	.show();
														}
													});
								}

								@Override
								public void onError(final ZQException e) {
									getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															cusProcessDialogOP
																	.dismiss();
															Toast.makeText(
																	getActivity(),
																	"网络异常，请检查网络后重试",
																	Toast.LENGTH_LONG)
																	.show();
														}
													});
								}

								@Override
								public void onComplete(int networkStatus,
										String response) {
									ZqDebug.debug("verify", networkStatus+","+response);
									// Uses the flag captured at view creation, not the mark=false
									// written a few steps below.
									if(markFlag){
										//将新密码进行存储
										SDCardUtil.writeFile(account, password);
									}
									//更新最后一次登陆账号的密码
									SharedPreferences splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
									SharedPreferences.Editor lastEditor = splastLoginInfo.edit();
									// clear() removes every key in lastLoginInfo before name,
									// encrypted password and mark=false are written back, so any
									// other key kept there is lost.
									lastEditor.clear();
									lastEditor.putString("name", account);
									lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(password));
									lastEditor.putBoolean("mark", false);
									lastEditor.commit();
									
									// passwordFile is keyed by account name, so each account has
									// one entry that a repeat reset overwrites with the new 3DES
									// ciphertext.
									sp.edit()
											.putString(
													account,
													ZQSDK_3DesKey.DES3_encrypt(password))
											.commit();
									autoLoginInfo = getActivity().getSharedPreferences(
											"autoLoginInfo", 0);
									//找回密码成功，自动登录
									SharedPreferences.Editor editor = autoLoginInfo.edit();
									// Turns auto-login on and stores the login token as Users
									// holds it at this moment.
									editor.putBoolean("state", true);
									editor.putString("name", account);
									editor.putString("password",ZQSDK_3DesKey.DES3_encrypt(password));
									editor.putString("token",Users.getLogin_tocken());
									editor.commit();
									
									// Shows the default login fragment, passing on the context and
									// callback received through setValues.
									LoginDialogDefaultFrament fragment=new LoginDialogDefaultFrament();
									fragment.setValues(mContext, mCallback);
									LoginDialogDefault
											.showFragment("defaultFragment",
													fragment);
									// The progress dialog is dismissed only after the fragment
									// swap has been requested.
									cusProcessDialogOP.dismiss();
								}
							});
				}
			}
		});

		return view;
	}

}
