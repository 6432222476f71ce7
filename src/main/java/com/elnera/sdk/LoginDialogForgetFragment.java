/*
 * Runs the forgot-password page of the login dialog: the user looks up the phone bound to an
 * account, asks for an SMS code for that phone, then submits the code to move on to the verify
 * page. queryAccountInfo stores the bound number unmasked in the phone field, while the input box
 * shows only a masked form. Both the code request and the next-step request read that field, not
 * the input box. Most network callbacks switch to the UI thread with runOnUiThread before touching
 * views. A 3-second timer closes the lookup progress dialog, and a 60-second timer locks the
 * get-code button after a code is sent.
 */
package com.elnera.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogForgetFragment extends Fragment{
	
	private Button forgetBack;// 全局返回按钮
	private Button forgetOK;// 下一步按钮
	private Button accountTab;// 切换到帐号登录页面按钮
	private EditText forgetAccount;// 帐号输入框
	private EditText forgetPhone;// 手机号码输入框
	/**
	 * Snapshot of phone taken at each click; it is what the code and next-step requests send.
	 */
	private String forgetPhoneNum;// 手机号码
	private String accountStr;// 帐号变量
	private EditText forgetVerify;// 验证码输入框
	private String verifyCode;// 验证码变量
	private CusProcessDialog cusProcessDialogPhone;// 自定义Dialog
	/**
	 * Closes the phone-lookup progress dialog when it runs out, even if the lookup has not
	 * answered yet.
	 */
	private TimeCountPhone mPhoneTimer;
	private Button forgetGetPhone;// 获取手机号码
	private Button forgetGetCode;// 获取验证码按钮
	private TimeCount mTimer;// 实例化倒计时
	private CusProcessDialog cusProcessDialogOP;// 自定义Dialog
	private Context mContext;
	/**
	 * Unmasked bound number from the latest lookup; it is empty while a lookup is pending, after a
	 * failed parse, or when the server returns no phone.
	 */
	private String phone;
	/**
	 * Starts as the account passed in the arguments and is overwritten from the input box on every
	 * lookup.
	 */
	private String account;
	private ElneraSDKInterface mCallback;
	private AccessTokenKeeper atk;
	
	/**
	 * Must be called before the view is shown: mContext is used for the lookup toasts and both
	 * values are handed to every fragment this page switches to.
	 */
	public void setValues(Context context,ElneraSDKInterface callback) {
		this.mContext = context;
		this.mCallback = callback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化控件
		View forgetView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "zq_login_dialog_forget_fragment"), null);
		forgetBack = (Button) forgetView.findViewById(MResource.getIdByName(getActivity(), "id", "forgetBack"));
		forgetOK = (Button) forgetView.findViewById(MResource.getIdByName(getActivity(), "id", "forgetOK"));
		accountTab = (Button) forgetView.findViewById(MResource.getIdByName(getActivity(), "id", "accountTab"));
		forgetGetCode = (Button) forgetView.findViewById(MResource.getIdByName(getActivity(), "id", "forgetGetCode"));
		forgetGetPhone = (Button) forgetView.findViewById(MResource.getIdByName(getActivity(), "id", "forgetGetPhone"));
		
		forgetAccount = (EditText) forgetView.findViewById(MResource.getIdByName(getActivity(), "id", "forgetAccount"));
		forgetPhone = (EditText) forgetView.findViewById(MResource.getIdByName(getActivity(), "id", "forgetPhone"));
		forgetVerify = (EditText) forgetView.findViewById(MResource.getIdByName(getActivity(), "id", "forgetVerify"));
		
		// The fragment must be created with an arguments Bundle; without one, getString is called
		// on null and the view cannot be built.
		Bundle args = getArguments();
		account = args.getString("account");
		forgetAccount.setText(account);
		
		cusProcessDialogPhone = new CusProcessDialog(getActivity(),"获取手机号中...",false);
		// 3000 ms total with 1000 ms ticks; only onFinish does anything.
		mPhoneTimer = new TimeCountPhone(3000,1000);
		atk = new AccessTokenKeeper(getActivity());
		
		cusProcessDialogOP = new CusProcessDialog(getActivity(),"操作中...",false);
		// 60000 ms with 1000 ms ticks gives the one-minute lock on the get-code button.
		mTimer = new TimeCount(60000,1000);
		// 获取手机号码点击事件
		forgetGetPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing phone first means a get-code or next-step click made before the lookup
				// returns is rejected as an empty number.
				phone = "";
				forgetPhone.setText(phone);
				cusProcessDialogPhone.show();
				mPhoneTimer.start();
				queryAccountInfo();
			}
		});
		// 获取验证码点击事件
		forgetGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Uses the stored unmasked number, because the input box holds only the masked
					// text.
					forgetPhoneNum = phone;
					accountStr = forgetAccount.getText().toString();
					if(TextUtils.isEmpty(forgetPhoneNum)){
						Toast toast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
					}else{
						HttpUtil.elneRa_DoGet(HttpUtil.elneRa_FindBackPWDYZM(getActivity(),accountStr,forgetPhoneNum,ElneraSDK.getAdvertInfo(getActivity())),new RequestListener() {
							
							@Override
							public void onIOException(IOException e) {
								getActivity().runOnUiThread(new Runnable() {
									@Override public void run() {
										Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
									}
								});
							}
							@Override
							public void onError(ZQException e) {
								getActivity().runOnUiThread(new Runnable() {
									@Override public void run() {
										Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
									}
								});
							}
							@Override
							public void onComplete(final int networkStatus,final String response) {
								ZqDebug.debug("==验证码状态==", networkStatus+"");
								ZqDebug.debug("==获取验证码==", response);
								getActivity().runOnUiThread(new Runnable() {
									@Override public void run() {
										// The 60-second lock starts only on status 200, so a
										// failed request leaves the button usable at once.
										if(networkStatus == 200){
											Toast toast = Toast.makeText(getActivity(), "验证码已发送至手机", Toast.LENGTH_SHORT);
											toast.setMargin(0, 0.5f);
											toast.show();
											mTimer.start();
										}else if(networkStatus == 417){
											getActivity().runOnUiThread(new Runnable() {
												@Override public void run() {
													atk.cleanAccessToken();
													Toast.makeText(getActivity(),
													HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆",
													Toast.LENGTH_LONG).show();
												}
											});
										}else if(HttpUtil.getHttpErrorMsg(response).length() == 7){
											Toast toast = Toast.makeText(getActivity(),
													"非绑定手机号，若尚未绑定请联系客服",
													Toast.LENGTH_SHORT);
											toast.setMargin(0, 0.5f);
											toast.show();
										}else{
											Toast toast = Toast.makeText(getActivity(),
													HttpUtil.getHttpErrorMsg(response),
													Toast.LENGTH_SHORT);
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
		// 切换到帐号登录
		accountTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginDialogAccountFragment newFragment = new LoginDialogAccountFragment();
				newFragment.setValues(mContext, mCallback);
				// Replaces this page through LoginDialogDefault under the tag "accountFragment",
				// and passes the same context and callback along.
				LoginDialogDefault.showFragment("accountFragment", newFragment);
			}
		});
		// 切换到默认页
		forgetBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SyLoginDialogDefaultFrament newDefaultFragment = new SyLoginDialogDefaultFrament();
				newDefaultFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("sy_defaultFragment", newDefaultFragment);
			}
		});
		// 下一步按钮
		forgetOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountStr = forgetAccount.getText().toString();
				forgetPhoneNum = phone;
				verifyCode = forgetVerify.getText().toString();
				// Checks run in order (phone, then account, then code), and only the first failure
				// is reported.
				if (TextUtils.isEmpty(forgetPhoneNum)) {
					Toast toast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if(accountStr == null || "".equals(accountStr)) {
					Toast toast = Toast.makeText(getActivity(), "帐号不能为空", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if(verifyCode == null || "".equals(verifyCode)) {
					Toast toast = Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
					// The progress dialog stays up until one of the three callbacks dismisses it.
					cusProcessDialogOP.show();
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneValidateCodeForPass(getActivity(),accountStr,forgetPhoneNum,verifyCode,ElneraSDK.getAdvertInfo(getActivity())),new RequestListener() {
						
						@Override
						public void onIOException(IOException e) {
							getActivity().runOnUiThread(new Runnable() {
								@Override public void run() {
									cusProcessDialogOP.dismiss();
									Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
								}
							});
						}	
						@Override
						public void onError(ZQException e) {
							getActivity().runOnUiThread(new Runnable() {
								@Override public void run() {
									cusProcessDialogOP.dismiss();
									Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
								}
							});
						}
						@Override
						public void onComplete(int networkStatus,final String response) {
							ZqDebug.debug("forget", networkStatus+","+response);
							// Success is decided by the string returned from
							// elneRa_AnalyticalPassYZM, not by networkStatus, so a 200 reply it
							// does not map to "200" still takes the error branch.
							String result=HttpUtil.elneRa_AnalyticalPassYZM(response,getActivity());
							if("200".equals(result)){
								LoginDialogVerifyFragment newVerifyFragment = new LoginDialogVerifyFragment();
								Bundle args = new Bundle();
								args.putString("account", accountStr);
								// The verify page receives the account from the input box and the
								// validate code held in Users.
								args.putString("passValidateCode", Users.getValidateCode());
								newVerifyFragment.setArguments(args);
								newVerifyFragment.setValues(mContext, mCallback);
								LoginDialogDefault.showFragment("verifyFragment", newVerifyFragment);
								cusProcessDialogOP.dismiss();
							}else{
								getActivity().runOnUiThread(new Runnable() {
									@Override public void run() {
										cusProcessDialogOP.dismiss();
										Toast.makeText(getActivity(),
												HttpUtil.getHttpErrorMsg(response),
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					});
				}
			}
		});
		return forgetView;
	}
	
	/**
	 * Chooses the focused drawable id when flag is true and the normal one otherwise; any
	 * exception from the lookup is printed and swallowed.
	 */
	private void showButtonEnable(Button button, boolean flag){
		try {
			if (flag) {
				MResource.getIdByName(getActivity(), "drawable", "zq_login_dialog_btn_focus");
			} else {
				MResource.getIdByName(getActivity(), "drawable", "zq_login_dialog_btn");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the phone bound to the account now in the input box, sending the stored login
	 * token, and fills phone plus the masked input box on success.
	 */
	private void queryAccountInfo() {
		account = forgetAccount.getText().toString();
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_QueryAccountInfo(getActivity(), account,Users.getLogin_tocken()), new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						// Checked before dismissing, since the 3-second TimeCountPhone may already
						// have closed the dialog.
						if (cusProcessDialogPhone.isShowing()) {
							cusProcessDialogPhone.dismiss();
						}
						Toast.makeText(mContext,
								"网络异常，请检查网络后重试",
								Toast.LENGTH_LONG).show();
					}
				});
			}
			@Override
			public void onError(ZQException e) {
				getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						if (cusProcessDialogPhone.isShowing()) {
							cusProcessDialogPhone.dismiss();
						}
						Toast.makeText(mContext,
								"网络异常，请检查网络后重试",
								Toast.LENGTH_LONG).show();
					}
				});
			}
			@Override
			public void onComplete(final int networkStatus, final String response) {
				ZqDebug.debug("==验证码状态==", networkStatus+"");
				ZqDebug.debug("==获取验证码==", response);
				
				getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						if (cusProcessDialogPhone.isShowing()) {
							cusProcessDialogPhone.dismiss();
						}
						if(networkStatus == 200){
							try {
								JSONObject jsonObject = new JSONObject(response);
								// optString returns an empty string when the key is missing, which
								// leads to the unbound-phone toast below.
								phone = jsonObject.optString("phone");
								 // The input box is locked once any 200 reply arrives, so the
								 // number can only come from this lookup.
								 forgetPhone.setEnabled(false);
								 if(!TextUtils.isEmpty(phone)){
									 // 只显示手机号前三位和末两位
									 StringBuilder builder = new StringBuilder();
									 // Expects at least 11 characters: for an 11-digit number, the
									 // first three and last two digits stay and the middle six
									 // become asterisks, for 11 characters in all. A shorter value
									 // makes substring throw.
									 builder.append(phone.substring(0,3));
									 builder.append("******");
									 builder.append(phone.substring(9,11));
									 String maskedPhone = builder.toString();
									 forgetPhone.setText(maskedPhone);
								 }else{
									 Toast.makeText(mContext,
												"帐号未绑手机号，请联系客服处理",
												Toast.LENGTH_LONG).show();
								 }
								 
							} catch (JSONException e) {
								// If the reply cannot be parsed as JSON, phone keeps the empty
								// value set by the click, so later code and next-step requests are
								// refused.
								e.printStackTrace();
							}
						}else{
							// Any non-200 status just shows the server's error message; phone
							// stays empty.
							Toast toast = Toast.makeText(mContext,
									HttpUtil.getHttpErrorMsg(response),
									Toast.LENGTH_SHORT);
							toast.setMargin(0, 0.5f);
							toast.show();
						}
					}
				});
			}
		});
	}
	/**
	 * 倒计时
	 *
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {
			// When the minute ends, the button gets its label back and can be clicked again.
			showButtonEnable(forgetGetCode,true);
			forgetGetCode.setText("获取验证码");
			forgetGetCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button unclickable and shows the whole seconds left by integer
			// division; for example, 45500 ms shows "45秒".
			showButtonEnable(forgetGetCode,false);
			forgetGetCode.setClickable(false);
			forgetGetCode.setText(millisUntilFinished /1000+"秒");
		}
	}
	/**
	 * 倒计时
	 *
	 */
	class TimeCountPhone extends CountDownTimer{
		public TimeCountPhone(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {
			// Guarded like the lookup callbacks, because they may already have dismissed the
			// dialog.
			if (cusProcessDialogPhone.isShowing()) {
				cusProcessDialogPhone.dismiss();
			}
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
		
	}
}
