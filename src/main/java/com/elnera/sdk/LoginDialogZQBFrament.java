/*
 * Drives the account-and-password page of the SDK login dialog. It pre-fills credentials from
 * shared preferences or a saved file, offers drop-downs of remembered accounts, and hands a
 * validated login to DoNetRequest.Login. A guest button either reuses stored guest credentials or
 * registers a random guest account over HTTP; updateUi then logs that account in after a 5 second
 * delay and routes the result to the callback, an activation page or an error toast. Views,
 * preferences, dialogs and credentials live in static fields, so all instances share them and the
 * latest onCreateView wins. setValues must be called before the page is used.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.AutoLoginDialog;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Fragment shown inside LoginDialogDefault; sibling pages are swapped in through
 * LoginDialogDefault.showFragment with a tag.
 */
public class LoginDialogZQBFrament extends Fragment {
	/**
	 * Set only by setValues. It configures the pages this one opens and starts UserBindActivity;
	 * view lookups use getActivity() instead.
	 */
	private static Context mContext;
	/**
	 * The host activity's content view. It is hidden while the guest loading dialog is up and made
	 * visible again on every guest failure path.
	 */
	private static View loginDialog;
	private Button defaultTab;
	private TextView zqbForget;
	private Button zqbLogin;
	private TextView zqbRegiest;
	private Button zqbVisitor;
	private static String mUserName;
	private static String mPassword;
	/**
	 * Account saved under "name" in lastLoginInfo. A login click with a different account clears
	 * two keys in passwordFile.
	 */
	private static String lastLoginAccount;
	private static String lastLoginPWD;

	/**
	 * passwordFile preferences: each key is an account name and each value is that account's
	 * 3DES-encrypted password. Its keys feed both account drop-downs.
	 */
	private static SharedPreferences sp;
	private static SharedPreferences splastLoginInfo;
	/**
	 * autoLoginInfo preferences. "state" gives autoLoginState, "switch" is a one-shot flag read by
	 * the guest login callbacks, and a successful guest login writes its name, password and token
	 * here.
	 */
	private static SharedPreferences spAutoLogin;
	/**
	 * Holds the guest account's name, encrypted password and token once a guest login succeeds.
	 * The guest button reads it to decide whether to register again.
	 */
	private static SharedPreferences visitorLogin;
	private static CusProcessDialog cusProcessDialogLogin;
	/**
	 * Read from autoLoginInfo "state", defaulting to true when absent, and passed to
	 * DoNetRequest.Login.
	 */
	private static boolean autoLoginState = true;

	/**
	 * Guest credentials shared between the guest button handler and updateUi. They come either
	 * from visitorLogin or from freshly generated values.
	 */
	private static String regUserName;
	private static String regUserPwd;
	private static AutoCompleteTextView cardNumAuto;

	/**
	 * Writes static fields, so a call on any instance replaces the context and callback for every
	 * instance.
	 */
	public void setValues(Context context, ElneraSDKInterface callback) {
		mContext = context;
		mCallback = callback;
	}

	private static ElneraSDKInterface mCallback;
	private static CusProcessDialog cusProcessDialogReg;
	/**
	 * Loading dialog that the guest flow reuses after relabelling its text views for a guest
	 * account.
	 */
	private static Dialog autoLoginDialog;
	private static AccessTokenKeeper atk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Taken before inflation so the whole login page can be hidden and restored around the
		// guest flow.
		loginDialog = getActivity().getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// Layout and view ids are resolved by name through MResource at runtime instead of
		// generated R constants.
		View view = inflater.inflate(
				MResource.getIdByName(getActivity(), "layout",
						"zq_login_dialog_zqb_fragment"), null);

		zqbForget = (TextView) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqbForget"));
		// Html.fromHtml underlines the link-style labels, and the register label keeps its layout
		// text.
		zqbForget.setText(Html.fromHtml("<u>忘记密码？</u>"));
		zqbRegiest = (TextView) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqbRegiest"));
		zqbRegiest.setText(Html.fromHtml("<u>" + zqbRegiest.getText().toString()
				+ "</u>"));
		zqbVisitor = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqbVisitor"));
		defaultTab = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultTab"));
		zqbLogin = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqbLogin"));
		cardNumAuto = (AutoCompleteTextView) view.findViewById(MResource
				.getIdByName(getActivity(), "id", "zqbAccount"));
		mEditPwd = (EditText) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqbPassword"));
		showId = (RelativeLayout) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "zqb_show_pic"));

		// The login process dialog is handed to DoNetRequest.Login, which receives it along with
		// this fragment.
		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...",
				false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...",
				false);
		autoLoginDialog = AutoLoginDialog.createLoadingDialog(this
				.getActivity(), "登录中...");

		sp = getActivity().getSharedPreferences("passwordFile",
				Context.MODE_PRIVATE);
		splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo",
				Context.MODE_PRIVATE);
		spAutoLogin = getActivity().getSharedPreferences("autoLoginInfo",
				Context.MODE_PRIVATE);
		visitorLogin = getActivity().getSharedPreferences("visitorLogin",
				Context.MODE_PRIVATE);

		// Missing preference entries fall back to "" for strings and true for the booleans.
		lastLoginAccount = splastLoginInfo.getString("name", "");
		autoLoginState = spAutoLogin.getBoolean("state", true);
		String threeDesPWD = splastLoginInfo.getString("password", "");
		// "mark" defaults to true. The 406 path in updateUi writes false, which forces the
		// preference branch below on the next open.
		SDCard = splastLoginInfo.getBoolean("mark", true);

		String state = Environment.getExternalStorageState();
		// The saved file is consulted only when external storage is mounted and mark is true.
		// Every other case decrypts the password stored in lastLoginInfo.
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			if (SDCard) {
				// The file path is built under the app's internal files directory, not external
				// storage.
				File filesDir = getActivity().getFilesDir();
				String FileName = filesDir.getPath() + "/" + "ElneRaFile.bin";

				File myFile = new File(FileName);

				ZqDebug.debug("文件是否存在 = ", "" + myFile.exists());

				if (myFile.exists()) {
					// ElneraSDK.readFile fills both the account and the password field itself.
					ElneraSDK.readFile(cardNumAuto, mEditPwd);
				} else {
					lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
					cardNumAuto.setText(lastLoginAccount);
					mEditPwd.setText(lastLoginPWD);
				}

			} else {
				lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
				cardNumAuto.setText(lastLoginAccount);
				mEditPwd.setText(lastLoginPWD);
			}

		} else {
			lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
			cardNumAuto.setText(lastLoginAccount);
			mEditPwd.setText(lastLoginPWD);
		}

		// Moves both cursors to the end of the pre-filled text.
		cardNumAuto.requestFocus();
		cardNumAuto.setSelection(cardNumAuto.getText().toString().length());
		mEditPwd.setSelection(mEditPwd.getText().toString().length());

		// A threshold of 1 shows suggestions after the first typed character.
		cardNumAuto.setThreshold(1);

		// The drop-down is 120 density-independent units tall; for example, density 2.0 gives 240
		// pixels.
		float scale = getActivity().getResources().getDisplayMetrics().density;
		cardNumAuto.setDropDownHeight((int) (120 * scale));
		cardNumAuto.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter is rebuilt on every keystroke, so accounts saved since the page
				// opened also appear.
				String[] allUserName = sp.getAll().keySet().toArray(
						new String[0]);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), MResource.getIdByName(getActivity(),
								"layout", "zq_simple_dropdown_item_2line"),
						allUserName);

				cardNumAuto.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Uses the typed account as a passwordFile key. A known account fills the password
				// field with its decrypted password; an unknown one looks up the default "".
				String threeDESPWD = sp.getString(cardNumAuto.getText()
						.toString(), "");
				mEditPwd.setText(ZQSDK_3DesKey.DES3_Decrypt(threeDESPWD));
				// Cursors go back to the end because setText on the password field resets its
				// selection.
				cardNumAuto.setSelection(cardNumAuto.getText().toString()
						.length());
				mEditPwd.setSelection(mEditPwd.getText().toString().length());
			}
		});

		// showId opens a popup list of every remembered account, anchored under the account field.
		showId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				allUser = new String[sp.getAll().size()];
				// The snapshot goes into the static allUserName, so the item listener indexes the
				// same array the adapter displays.
				allUserName = sp.getAll().keySet().toArray(new String[0]);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(),
						MResource.getIdByName(getActivity(), "layout",
								"zq_simple_dropdown_item_1line"), allUserName);

				mListView = new ListView(getActivity());
				mListView.setAdapter(adapter);
				mListView.setItemsCanFocus(false);
				mListView.setCacheColorHint(Color.TRANSPARENT);
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				// The popup matches the account field's width and uses the same 120-unit height as
				// the drop-down; focusable plus outside-touchable lets a tap elsewhere close it.
				mPopup = new PopupWindow(mListView, cardNumAuto.getWidth(),
						(int) (120 * scale));
				mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				mPopup.setFocusable(true);
				mPopup.showAsDropDown(cardNumAuto);
				mPopup.setOutsideTouchable(true);

				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Setting the account text fires the TextWatcher, whose afterTextChanged
						// fills in the stored password.
						cardNumAuto.setText(allUserName[position]);
						cardNumAuto.clearFocus();
						mPopup.dismiss();
					}
				});

				mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mPopup.dismiss();
					}
				});

			}
		});

		// Creates a new instance of this same class and shows it under "defaultFragment". That
		// re-runs onCreateView, so fields are pre-filled again.
		defaultTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginDialogZQBFrament fragment = new LoginDialogZQBFrament();
				fragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("defaultFragment", fragment);
			}
		});

		zqbRegiest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginDialogPhoneFragment fragment = new LoginDialogPhoneFragment();
				fragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("phoneFragment", fragment);
			}
		});

		zqbVisitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Created here so the 417 branch in updateUi can clear the saved access token.
				atk = new AccessTokenKeeper(getActivity());
				regUserName = visitorLogin.getString("name", "");
				String password = visitorLogin.getString("password", "");
				regUserPwd = ZQSDK_3DesKey.DES3_Decrypt(password);

				// Relabels the shared loading dialog as a guest login and hides its image before
				// showing it.
				TextView currentAccount = (TextView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(), "id",
								"currentAccount"));
				TextView accountType = (TextView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(), "id",
								"accountType"));
				accountType.setText("游客账号：");
				currentAccount.setText(regUserName);
				TextView autoLoginTip = (TextView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(), "id",
								"autoLoginTip"));
				ImageView autoLoginImg = (ImageView) autoLoginDialog
						.findViewById(MResource.getIdByName(getActivity(), "id",
								"autoLoginImg"));
				autoLoginTip.setText("建议到个人中心进行绑定");
				autoLoginImg.setVisibility(View.GONE);

				// The dialog is shown and the login page hidden before any network work; each
				// failure path reverses both.
				autoLoginDialog.show();
				loginDialog.setVisibility(View.INVISIBLE);

				// When both the stored guest name and its encrypted password are non-empty,
				// registration is skipped and updateUi runs with status 200 and an empty response.
				if (!("".equals(regUserName) || "".equals(password))) {
					updateUi(200, "", getActivity());
				} else {

					// New guest credentials are "zqw" plus 9 digits for the name and "p" plus 9
					// digits for the password, giving 12 and 10 characters.
					String random = genRandomNum(9);
					regUserName = "zqw" + random;
					regUserPwd = "p" + genRandomNum(9);
					String type = "3";
					String phonevalidate = "";

					// Registers the generated account. The callbacks do UI work only through
					// runOnUiThread.
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetRegisterURL(
							getActivity(), regUserName, regUserPwd, type,
							phonevalidate, ElneraSDK
									.getAdvertInfo(getActivity()), 0L),
							new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													autoLoginDialog.dismiss();
													loginDialog
															.setVisibility(View.VISIBLE);
													Toast
															.makeText(
																	getActivity(),
																	"网络异常，请检查网络后重试",
																	Toast.LENGTH_LONG)
															.show();

												}
											});

								}

								@Override
								public void onError(ZQException e) {
									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													autoLoginDialog.dismiss();
													loginDialog
															.setVisibility(View.VISIBLE);
													Toast
															.makeText(
																	getActivity(),
																	"网络异常，请检查网络后重试",
																	Toast.LENGTH_LONG)
															.show();

												}
											});
								}

								@Override
								public void onComplete(int networkStatus, String response) {
									ZqDebug.debug("user regiest", networkStatus + ","
											+ response);
									// A null result from elneRa_AnalyticalRegData is treated as a
									// failed registration: reg_Result is set false and the server
									// message comes from the response.
									if (HttpUtil.elneRa_AnalyticalRegData(
											getActivity(), response) == null) {
										getActivity().runOnUiThread(
												new Runnable() {
													@Override
													public void run() {
														autoLoginDialog
																.dismiss();
														loginDialog
																.setVisibility(View.VISIBLE);
														ElneraSDK.reg_Result = false;
														Toast
																.makeText(
																		getActivity(),
																		HttpUtil
																				.getHttpErrorMsg(response),
																		Toast.LENGTH_LONG)
																.show();

													}
												});
									} else {
										// A parsed registration passes the raw network status on,
										// so only status 200 goes on to log in.
										updateUi(networkStatus, response, getActivity());
									}

								}
							});

				}
			}
		});

		zqbForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the forgot-password page and passes the current account text under
				// "account".
				LoginDialogForgetFragment fragment = new LoginDialogForgetFragment();
				fragment.setValues(mContext, mCallback);
				Bundle bundle = new Bundle();
				bundle.putString("account", cardNumAuto.getText().toString());
				fragment.setArguments(bundle);
				LoginDialogDefault.showFragment("forgetFragment", fragment);
			}
		});

		zqbLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZqDebug.debug("测试", "==登录==");
				// Values are stored in static fields before validation, and each check below shows
				// a toast and returns on failure.
				mUserName = cardNumAuto.getText().toString();
				mPassword = mEditPwd.getText().toString();
				// Switching to a different account than the last one removes the "accountname" and
				// "password" keys from passwordFile.
				if (!mUserName.equals(lastLoginAccount)) {
					sp.edit().remove("accountname").commit();
					sp.edit().remove("password").commit();
				}
				if ("".equals(mUserName) || mUserName.length() == 0) {
					Toast toast = Toast.makeText(getActivity(), "请输入通行证账号",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, .5f);
					toast.show();
					return;
				}
				if ("".equals(mPassword) || mPassword.length() == 0) {
					// Even with an empty password, an encrypted entry is stored under the account
					// name, so that account appears in the drop-downs.
					sp.edit().putString(mUserName,
							ZQSDK_3DesKey.DES3_encrypt(mPassword)).commit();
					Toast toast = Toast.makeText(getActivity(), "请输入密码",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, .5f);
					toast.show();
					return;
				}
				// 不是EmailF格式 并且为不符合规则的账号
				if (!RegisterCheck.isEmail(mUserName)
						&& !RegisterCheck.isAccountNameUseful(mUserName)) {

					Toast toast = Toast
							.makeText(
									getActivity(),
									"账号为4-32位字母,数字,下划线组成，首位为字母或数字,也支持邮箱格式",
									Toast.LENGTH_LONG);
					toast.setMargin(0, .5f);
					toast.show();
					return;
				}
				// The account passes if it is either an email or a valid account name; the
				// password must then pass its own rule.
				if (!RegisterCheck.isPwdUseful(mPassword)) {

					Toast toast = Toast.makeText(getActivity(),
							"密码为6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_LONG);
					toast.setMargin(0, .5f);
					toast.show();
					return;
				}
				// The login dialog is shown here and passed to DoNetRequest.Login along with this
				// fragment.
				atk = new AccessTokenKeeper(getActivity());
				cusProcessDialogLogin.show();
				DoNetRequest.Login(getActivity(), true, mUserName, mPassword,
						autoLoginState, cusProcessDialogLogin, mCallback,
						LoginDialogZQBFrament.this);
			}
		});

		return view;
	}

	/**
	 * Returns pwd_len decimal digits drawn from SecureRandom.
	 */
	private String genRandomNum(int pwd_len) {
		int maxNum = 36;
		int i;
		int count = 0;
		char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		StringBuffer pwd = new StringBuffer("");
		Random r = new SecureRandom();
		while (count < pwd_len) {

			// nextInt(36) yields 0 to 35, and only draws below 10 are kept. For example, a draw of
			// 23 is discarded and retried, while 7 appends '7'. This keeps each digit uniform over
			// 0 to 9.
			i = Math.abs(r.nextInt(maxNum));
			if (i >= 0 && i < str.length) {
				pwd.append(str[i]);
				count++;
			}
		}
		return pwd.toString();
	}

	/**
	 * Handles the registration result for the guest flow, called with 200 and an empty response
	 * when stored guest credentials are reused.
	 */
	private void updateUi(int status, String response, final Context context) {
		ZqDebug.debug("======updateUi_sttus", status + "");
		ZqDebug.debug("======updateUi_response", response);
		final Activity activity = this.getActivity();
		// Runs on the UI thread, so the Handler created inside is bound to the main looper and its
		// delayed task runs there.
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZqDebug.debug("status", status + "");
				if (status == 200) {
					ElneraSDK.reg_Result = true;
					// Users keeps the registration credentials before the guest login is
					// attempted.
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);
					// Guest login starts 5000 ms after a successful registration or reuse.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// 用游客账号登录

							HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(
									activity, regUserName, regUserPwd, ElneraSDK
											.getAdvertInfo(activity)),
									new RequestListener() {

										@Override
										public void onIOException(
												IOException e) {
											// IO failures go through the same handling as other
											// request errors.
											onError(new ZQException(e));
										}

										@Override
										public void onError(ZQException e) {
											// If the one-shot "switch" flag is set, it is removed
											// and this result is dropped without touching the UI.
											boolean ifSwitch = spAutoLogin
													.getBoolean("switch", false);
											if (ifSwitch) {
												spAutoLogin.edit().remove(
														"switch").commit();
											} else {
												activity
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																autoLoginDialog
																		.dismiss();
																loginDialog
																		.setVisibility(View.VISIBLE);
																Toast
																		.makeText(
																				context,
																				"网络异常，请检查网络后重试",
																				Toast.LENGTH_LONG)
																		.show();
															}
														});
											}

										}

										@Override
										public void onComplete(int networkStatus,
												String response) {
											ZqDebug.debug("==登录网络回调==", response);
											ZqDebug.debug("networkStatus", networkStatus
													+ "");
											boolean ifSwitch = spAutoLogin
													.getBoolean("switch", false);

											if (ifSwitch) {
												spAutoLogin.edit().remove(
														"switch").commit();
											} else {
												// On status 200, the response is parsed into Users
												// before the token and other account fields are read
												// below.
												if (networkStatus == 200) {
													LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_ZQB;

													autoLoginDialog.dismiss();
													HttpUtil
															.elneRa_AnalyticalLoginData(
																	response,
																	activity);
													activity
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	Users
																			.setLoginResult(true);

																	// Saving the guest credentials here makes the next
																	// guest click pass the non-empty check and skip
																	// registration.
																	SharedPreferences.Editor editor = visitorLogin
																			.edit();
																	editor
																			.putBoolean(
																					"state",
																					true);
																	editor
																			.putString(
																					"name",
																					regUserName);
																	editor
																			.putString(
																					"password",
																					ZQSDK_3DesKey
																							.DES3_encrypt(regUserPwd));
																	editor
																			.putString(
																					"token",
																					Users
																							.getLogin_tocken());
																	editor
																			.commit();

																	// The guest account also becomes the auto-login
																	// account, with thirdLogin set false.
																	SharedPreferences.Editor autoEditor = spAutoLogin
																			.edit();
																	autoEditor
																			.putBoolean(
																					"thirdLogin",
																					false);
																	autoEditor
																			.putBoolean(
																					"state",
																					true);
																	autoEditor
																			.putString(
																					"name",
																					LoginDialogZQBFrament.regUserName);
																	autoEditor
																			.putString(
																					"password",
																					ZQSDK_3DesKey
																							.DES3_encrypt(regUserPwd));
																	autoEditor
																			.putString(
																					"token",
																					Users
																							.getLogin_tocken());
																	autoEditor
																			.commit();
																	ElneraSDK
																			.adverManager(
																					regUserName,
																					context,
																					"login");

																	String authflag = Users
																			.getAuthflag();
																	String authresult = Users
																			.getAuthresult();
																	int isFillIdCard = Users
																			.getIsFillIdCard();
																	Log
																			.e(
																					"判断是否需要身份验证",
																					"authflag:"
																							+ authflag
																							+ "authresult:"
																							+ authresult
																							+ "isFillIdCard:"
																							+ isFillIdCard);
																	// Opens UserBindActivity when authflag is "1" and
																	// either authresult is "4" with isFillIdCard 1, or
																	// authresult is "2". For example, "1", "4" and 0
																	// opens nothing.
																	if ("1"
																			.equals(authflag)) {
																		if ("4"
																				.equals(authresult)) {
																			if (isFillIdCard == 1) {
																				Log
																						.e(
																								"error",
																								"打开认证界面");
																				UserBindActivity
																						.startMe(mContext);
																			}
																		} else if ("2"
																				.equals(authresult)) {
																			UserBindActivity
																					.startMe(mContext);
																		}
																	}
																	ElneraSDK
																			.adverManager(
																					regUserName,
																					getActivity(),
																					"login");

																	// The dialog is closed first; loginFinish is then
																	// sent for every loginflag except "0".
																	LoginDialogDefault
																			.closeLoginDialog();

																	if (!"0"
																			.equals(Users
																					.getLoginflag()))
																		mCallback
																				.loginFinish(
																						Users
																								.getLogin_Result(),
																						Users
																								.getLogin_id(),
																						Users
																								.getLogin_userName(),
																						Users
																								.getLogin_tocken());

																}
															});
												} else {

													// Status 417 clears the saved token, marks login
													// failed and removes the guest name's entry from
													// passwordFile.
													if (networkStatus == 417) {
														activity
																.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		atk.cleanAccessToken();
																		autoLoginDialog
																				.dismiss();
																		loginDialog
																				.setVisibility(View.VISIBLE);
																		Users
																				.setLoginResult(false);
																		sp
																				.edit()
																				.remove(
																						regUserName)
																				.commit();
																		Toast
																				.makeText(
																						context,
																						HttpUtil
																								.getHttpErrorMsg(response)
																								+ "，请退出重新登陆",
																						Toast.LENGTH_LONG)
																				.show();
																	}
																});
													} else if (networkStatus == 406) {
														// Status 406 stores the guest credentials in
														// lastLoginInfo with mark false, then opens the
														// activation page with the credentials in its
														// arguments.
														SharedPreferences.Editor editor = splastLoginInfo
																.edit();
														editor.putString(
																"name",
																regUserName);
														editor.putString(
																"password",
																ZQSDK_3DesKey
																		.DES3_encrypt(regUserPwd));
														editor.putBoolean(
																"mark", false);
														editor.commit();
														autoLoginDialog
																.dismiss();
														LoginDialogActivateFragment fragment = new LoginDialogActivateFragment();
														Bundle activateData = new Bundle();
														activateData
																.putString(
																		"regUserName",
																		regUserName);
														activateData
																.putString(
																		"regUserPwd",
																		regUserPwd);
														activateData
																.putInt(
																		"fromwhere",
																		2); // 2表示又注册页面跳转而来的
														fragment
																.setArguments(activateData);
														fragment.setValues(
																mContext,
																mCallback);
														LoginDialogDefault
																.showFragment(
																		"activateFragment",
																		fragment);
													} else {
														// Any other status restores the login page, drops
														// the guest name from passwordFile and shows the
														// server message.
														activity
																.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		autoLoginDialog
																				.dismiss();
																		loginDialog
																				.setVisibility(View.VISIBLE);
																		sp
																				.edit()
																				.remove(
																						regUserName)
																				.commit();
																		Toast
																				.makeText(
																						context,
																						HttpUtil
																								.getHttpErrorMsg(response),
																						Toast.LENGTH_LONG)
																				.show();
																	}
																});
													}
												}
											}

										}

									});
							// Reported as soon as the login request is issued, without waiting for
							// its result.
							ElneraSDK.adverManager(regUserName, context,
									"register");
						}
					}, 5000);

				} else {
					// For a non-200 status, reg_Result is set false and the server message from
					// the response is shown.
					ElneraSDK.reg_Result = false;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							autoLoginDialog.dismiss();
							loginDialog.setVisibility(View.VISIBLE);
							Toast.makeText(context,
									HttpUtil.getHttpErrorMsg(response),
									Toast.LENGTH_LONG).show();
						}
					});

				}

			}
		});

	}

	/**
	 * Copy of the "mark" flag from lastLoginInfo, read in onCreateView.
	 */
	private static boolean SDCard;

	/**
	 * Account names shown in the showId popup, shared with its item click listener.
	 */
	static String allUserName[];
	private static PopupWindow mPopup;
	static String allUser[];
	private static ListView mListView;
	/**
	 * Password field, filled during pre-fill and by the account TextWatcher.
	 */
	private static EditText mEditPwd;
	/**
	 * Clickable area that opens the remembered-account popup.
	 */
	static RelativeLayout showId;

}
