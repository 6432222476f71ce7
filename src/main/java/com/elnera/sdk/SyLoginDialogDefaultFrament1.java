/*
 * Builds the account-login screen of a login dialog and runs three login paths from it: a
 * name/password login, a QQ login and a WeChat login. On creation it fills the account and
 * password fields from a credentials file or from SharedPreferences, and it offers saved account
 * names both as you type and in a drop-down list. Login clicks check the input and hand off to
 * DoNetRequest.Login. The third-party paths first check, refresh or request a token, then send a
 * server binding request whose result goes to the stored ElneraSDKInterface callback. Views,
 * dialogs, preferences, the callback and the context are kept in static fields, so setValues and
 * onCreateView must run before the static wxDoLogin methods are called.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elnera.debug.ZqDebug;
import com.elnera.open.wxapi.WeChatConstants;
import com.elnera.open.wxapi.WeChatToken;
import com.elnera.open.wxapi.WeChatTokenKeeper;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.AutoLoginDialog;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.PropertiesUtil;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static so the static WeChat entry points can reach the views, dialogs and callback
 * of the fragment that was created last; a new instance overwrites them in onCreateView.
 */
public class SyLoginDialogDefaultFrament1 extends Fragment{
	private static Dialog autoLoginDialog;
	private static View loginDialog;
	/**
	 * Comes from the "state" key of the "autoLoginInfo" preferences, defaulting to true, and is
	 * passed unchanged to DoNetRequest.Login.
	 */
	private static boolean autoLoginState = true;
	private static boolean CBStatus = true;
	/**
	 * Receives loginFinish on every successful path; it stays null until setValues runs, so
	 * setValues must come before any login click.
	 */
	static ElneraSDKInterface mCallback=null;
	/**
	 * The WeChat paths cast this to Activity to post work to the UI thread, so the context given
	 * to setValues must be an Activity.
	 */
	static Context mContext = null;
	// 自动填充提示框
	private static AutoCompleteTextView cardNumAuto;
	private static EditText mEditPwd;
	private static String mUserName;
	private static String mPassword;
	static RelativeLayout showId;
	private static ListView mListView;
	private static PopupWindow mPopup;
	static String[] allUser;
	static String[] allUserName;
	private static CusProcessDialog cusProcessDialogReg;
	static CusProcessDialog cusProcessDialogLogin;
	private static CusProcessDialog cusProcessDialogProcess;
	
	/**
	 * Maps each saved account name to its 3DES-encrypted password; its key set feeds both the
	 * autocomplete list and the drop-down popup.
	 */
	private static SharedPreferences sp = null;
	private static String lastLoginAccount = null;
	private static String lastLoginPWD = null;
	private static SharedPreferences splastLoginInfo = null;
	private static SharedPreferences visitorLogin = null;
	static SharedPreferences spAutoLogin = null;
	/**
	 * Read from the "mark" key of "lastLoginInfo", default true; while true, onCreateView tries
	 * the credentials file before the stored password.
	 */
	private static boolean SDCard = false;
	private static String regUserName;
	private static String regUserPwd;
	private static String newUserName;
	private static String newUserPwd;
	/**
	 * 第三方登录信息
	 */
	private Oauth2AccessToken mAccessToken;
	/** 微信第三方登录对象 */
	static IWXAPI api;
	/** 微信接口的请求队列，只建一次 */
	private static RequestQueue rq;
	/** 腾讯QQ第三方登录 */
	private static Tencent mTencent;
	/** 新浪微博第三方登录 */
	private SsoHandler mSsoHandler;
	/**
	 * 微博认证信息
	 */
	private AuthInfo mAuthInfo;
	/**
	 * 忘记密码
	 */
	private TextView defaultForget;
	/**
	 * 登录
	 */
	private Button defaultLogin;
	/**
	 * QQ登录
	 */
	private Button defaultQQLogin;
	/**
	 * 微博登录
	 */
	private Button defaultWBLogin;
	/**
	 * 微信登录
	 */
	private Button defaultWXLogin;
	/**
	 * Replaced with a fresh keeper just before each login attempt; the 417 replies clear its
	 * stored token.
	 */
	static AccessTokenKeeper atk = null;

	
	/**
	 * Must be called on every new instance before it is shown, because the click handlers and
	 * callbacks read these statics.
	 */
	public void setValues(Context context, ElneraSDKInterface callback){
		mContext = context;
		mCallback = callback;
	}
	
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity's content root; error callbacks make it visible again after a failed
		// attempt.
		loginDialog = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
		ZqDebug.debug("GameSdkObject", "SyLoginDialogDefaultFrament2");
		final View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "sy_login_dialog_default_fragment1"), null);
		/**
		 * 忘记密码
		 */
		defaultForget = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultForget"));
		String htmlString = "<u>忘记密码？</u>";
		defaultForget.setText(Html.fromHtml(htmlString));
		/**
		 * 主界面登录按钮
		 */
		defaultLogin = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultLogin"));
		defaultQQLogin = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultQQLogin"));
		defaultWBLogin = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultWBLogin"));
		defaultWXLogin = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultWXLogin"));
  
		// viewBtn shows all three third-party buttons. Otherwise each entry in btnFlags shows one:
		// 1 is QQ, 2 is Weibo, 3 is WeChat. For example, [1, 3] shows QQ and WeChat. Unknown
		// values are ignored, and nothing here hides a button.
		if (ElneraSDK.viewBtn) {
			defaultQQLogin.setVisibility(View.VISIBLE);
			defaultWBLogin.setVisibility(View.VISIBLE);
			defaultWXLogin.setVisibility(View.VISIBLE);
		}
		if (ElneraSDK.btnFlags != null && ElneraSDK.btnFlags.size() > 0) {
			for (int i = 0; i < ElneraSDK.btnFlags.size(); i++) {
				int flag = ElneraSDK.btnFlags.get(i);
				switch (flag) {
				case 1:
					defaultQQLogin.setVisibility(View.VISIBLE);
					break;
				case 2:
					defaultWBLogin.setVisibility(View.VISIBLE);
					break;
				case 3:
					defaultWXLogin.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		cardNumAuto = (AutoCompleteTextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultAccount"));
		mEditPwd = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultPassword"));
		showId = (RelativeLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "default_show_pic"));
		/**
		 * 进度条
		 */
		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...", false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...", false);
		cusProcessDialogProcess = new CusProcessDialog(getActivity(), "操作中...", false);
		autoLoginDialog = AutoLoginDialog.createLoadingDialog(getActivity(), "登录中...");
		
		sp = getActivity().getSharedPreferences("passwordFile",Context.MODE_PRIVATE);// 这个sp文件里放的是用户名和密码的键值对，供自动填充的数据库
		splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);// sp文件里面放的是用户上次登录的信息，包括用户名，密码
		// 自动登录信息
		spAutoLogin = getActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		// 游客登录信息
		visitorLogin = getActivity().getSharedPreferences("visitorLogin", Context.MODE_PRIVATE);
		// 上次登录的信息
		lastLoginAccount = splastLoginInfo.getString("name", "");
		// 获取自动登录状态
		autoLoginState = spAutoLogin.getBoolean("state", true);
		// Holds the encrypted form of the password; it is decrypted in whichever branch below does
		// not read the credentials file.
		String threeDesPWD = splastLoginInfo.getString("password", "");
		SDCard = splastLoginInfo.getBoolean("mark", true);
		
		// The credentials file is read only when external storage is mounted, the "mark" flag is
		// true and the file exists in the app's internal files directory; each other combination
		// decrypts the password from lastLoginInfo instead.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			//SD卡可用
			if (SDCard) {
				String codeFileName = getActivity().getFilesDir().getPath() + "/" + "ElneRaFile.bin";
				File file = new File(codeFileName);
				ZqDebug.debug("文件是否存在 = ", file.exists()+"");
				if (file.exists()) {
					ElneraSDK.readFile(cardNumAuto,mEditPwd);
				}else {
					lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
					cardNumAuto.setText(lastLoginAccount);
					mEditPwd.setText(lastLoginPWD);
				}
			}else {
				lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
				cardNumAuto.setText(lastLoginAccount);
				mEditPwd.setText(lastLoginPWD);
			}
		}else {
			lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
			cardNumAuto.setText(lastLoginAccount);
			mEditPwd.setText(lastLoginPWD);
		}
		
		// Puts the cursor at the end of any prefilled text.
		cardNumAuto.setSelection(cardNumAuto.getText().toString().length());
		mEditPwd.setSelection(mEditPwd.getText().toString().length());
		

		cardNumAuto.setThreshold(1);// 设置从输入一个字符后就给出提示数据
		float scale = getActivity().getResources().getDisplayMetrics().density;
		// The 120 dp height is converted to pixels, so a density of 2.0 gives 240 px; the same
		// value sizes the popup below.
		cardNumAuto.setDropDownHeight((int) (120 * scale));// 设置最多提示的项目高度
		// The watcher is added only after the fields are prefilled, so those first setText calls
		// do not trigger the password lookup.
		cardNumAuto.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Each keystroke rebuilds the adapter from every saved name, and the adapter's own
				// filter narrows the list to matches; names saved since the last keystroke appear
				// at once.
				String[] userNames = sp.getAll().keySet().toArray(new String[0]);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
						MResource.getIdByName(getActivity(), "layout", "zq_simple_dropdown_item_2line"), userNames);
				cardNumAuto.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Looks up the exact account text, so a name that was never saved gets the empty
				// default, and that value is then decrypted into the password field.
				String threeDESPWD = sp.getString(cardNumAuto.getText().toString(), "");// 通过你所输入的通行证去sp里面查找对应的密码
				mEditPwd.setText(ZQSDK_3DesKey.DES3_Decrypt(threeDESPWD));
				cardNumAuto.setSelection(cardNumAuto.getText().toString().length());
				mEditPwd.setSelection(mEditPwd.getText().toString().length());
			}
		});

		showId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allUser = new String[sp.getAll().size()];
				// The name array is kept in a static field so the item click can map a list
				// position back to a name.
				allUserName = sp.getAll().keySet().toArray(new String[0]);

				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
						MResource.getIdByName(getActivity(), "layout", "zq_simple_dropdown_item_1line"), allUserName);
				mListView = new ListView(getActivity());
				mListView.setAdapter(adapter);
				mListView.setItemsCanFocus(false);
				mListView.setCacheColorHint(Color.TRANSPARENT);
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				// The popup is exactly as wide as the account field and opens directly under it.
				mPopup = new PopupWindow(mListView, cardNumAuto.getWidth(), (int) (120 * scale));
				mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				// A focusable popup takes the taps on its list, and together with
				// setOutsideTouchable a tap outside closes it.
				mPopup.setFocusable(true);
				mPopup.showAsDropDown(cardNumAuto);
				mPopup.setOutsideTouchable(true);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Setting the text fires afterTextChanged, which fills in the saved
						// password for the chosen name.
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
		defaultForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forget-password screen gets the account currently typed, under the "account"
				// key.
				LoginDialogForgetFragment fragment = new LoginDialogForgetFragment();
				fragment.setValues(getActivity(), mCallback);
				Bundle data = new Bundle();
				data.putString("account", cardNumAuto.getText().toString());
				fragment.setArguments(data);
				LoginDialogDefault.showFragment("forgetFragment", fragment);
			}
		});
		/** 点击登录 */
		defaultLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZqDebug.debug("测试", "==登录==");

				mUserName = cardNumAuto.getText().toString();
				mPassword = mEditPwd.getText().toString();
				// Only when the typed name differs from the last logged-in one are the
				// "accountname" and "password" entries removed from the saved-accounts
				// preferences.
				if (!mUserName.equals(lastLoginAccount)) {
					sp.edit().remove("accountname").commit();
					sp.edit().remove("password").commit();
				}
				// Checks run in order: empty name, empty password, name format, then password
				// format. The first one that fails shows a toast and stops, so a request is sent
				// only when all pass.
				if("".equals(mUserName) || mUserName.length() == 0){
					Toast toast=Toast.makeText(getActivity(), "请输入通行证账号", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				}else if ("".equals(mPassword) || mPassword.length() == 0) {
					sp.edit().putString(mUserName, ZQSDK_3DesKey.DES3_encrypt(mPassword)).commit();
					Toast toast=Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				}else if (!RegisterCheck.isEmail(mUserName) && !RegisterCheck.isAccountNameUseful(mUserName)) {
					Toast toast=Toast.makeText(getActivity(), "账号由4-32位字母,数字,下划线组成，首位为字母或数字,也支持邮箱格式", Toast.LENGTH_LONG);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if (!RegisterCheck.isPwdUseful(mPassword)) {
					Toast toast=Toast.makeText(getActivity(), "密码由6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_LONG);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
					Log.e("error", "=================="+newUserName+"+++++++++++++++++++++++");
					// When both pending values are set, a type "3" register request is sent first.
					// Login does not wait for its reply, and the values are cleared right after
					// sending so the request goes out only once.
					if (newUserName != null && newUserPwd != null) {
						Log.e("error", "点击了登录，注册该账号并登录");
					
						String type = "3";//自动注册
						String phonevalidate = "";
						String url = HttpUtil.elneRa_GetRegisterURL(getActivity(), newUserName,
								newUserPwd,type, 
								phonevalidate, ElneraSDK.getAdvertInfo(getActivity()),
								0L);
						
						HttpUtil.elneRa_DoGet(url,
								new RequestListener() {
									@Override
									public void onError(ZQException e) {
										getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												autoLoginDialog.dismiss();
												loginDialog.setVisibility(View.VISIBLE);
												Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
											}
										});
										
									}

									@Override
									public void onComplete(int networkStatus, String response) {
										Log.e("error", "====================自动注册===================");
										// The reply's status is not read; a completed request only
										// records a register event for the typed name.
										ElneraSDK.adverManager(mUserName, mContext, "register");

									}

									@Override
									public void onIOException(IOException e) {
										getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												autoLoginDialog.dismiss();
												loginDialog.setVisibility(View.VISIBLE);
												Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
											}
										});
										
									}
								});
						newUserName = null;
						newUserPwd = null;
					}
					// A new keeper is made before each password login; the shown dialog, the
					// callback and this fragment are all handed to DoNetRequest.Login.
					atk = new AccessTokenKeeper(getActivity());
					cusProcessDialogLogin.show();
					DoNetRequest.Login(getActivity(), true, mUserName, mPassword, autoLoginState,
							cusProcessDialogLogin, mCallback,SyLoginDialogDefaultFrament1.this);
				}
			}
		});
		defaultQQLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qqAuthorize();
			}
		});
		defaultWXLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				new WeChatConstants(getActivity());
				// The API object is created and registered on every click, before the token check
				// below uses it.
				api = WXAPIFactory.createWXAPI(getActivity(), WeChatConstants.APP_ID, true);
				api.registerApp(WeChatConstants.APP_ID);
				
				final WeChatToken weChatToken = WeChatTokenKeeper.readAccessToken(mContext);
				// There are three cases. A stored access token is checked with /sns/auth. Failing
				// that, a stored refresh token is refreshed. Otherwise a new authorization request
				// is sent. Once an access token exists, the refresh branch is never reached, so an
				// invalid access token leads to full re-authorization.
				if (weChatToken != null && !"".equals(weChatToken.getAccessToken())) {
					//检查access_token是否有效，有效则直接登录，否则重新授权
					String accessToken = weChatToken.getAccessToken();
					String openid = weChatToken.getOpenid();
					if (rq == null) rq = Volley.newRequestQueue(getActivity());
					// The base URL can be overridden with the "weixin.api.url" system property;
					// the default is used when it is unset.
					String url = System.getProperty("weixin.api.url", "https://api.weixin.qq.com") + "/sns/auth?access_token="+accessToken+"&openid="+openid;
					
					JsonObjectRequest jor = new JsonObjectRequest(url, null,
					        new Response.Listener<JSONObject>() {
					            @Override
					            public void onResponse(JSONObject response) {
					            	try {
										// errcode 0 means the token is still valid and login goes
										// ahead with it. Any other code starts a new
										// authorization. A reply with no errcode ends in the catch
										// and nothing further happens.
										int errcode = response.getInt("errcode");
										if (errcode == 0) {
											//处于完全授权状态下（access_token有效）
											wxDoLogin(weChatToken);
										} else {
											//重新授权
											SendAuth.Req req = new SendAuth.Req();
											req.scope = WeChatConstants.SCOPE;
											req.state = WeChatConstants.STATE;
											api.sendReq(req);
										}
					            	} catch (JSONException e) {
										e.printStackTrace();
									}
					            }
					        }, new Response.ErrorListener() {
					            @Override
					            public void onErrorResponse(VolleyError error) {
					                // A network failure only shows a toast; the stored token is
					                // left as it is.
					                Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
					            }
					        });
					rq.add(jor);
					rq.start();
					
				} else if (weChatToken != null && !"".equals(weChatToken.getRefreshToken())) {
					//刷新token
					String refreshToken = weChatToken.getRefreshToken();
					if (rq == null) rq = Volley.newRequestQueue(getActivity());
					String url = System.getProperty("weixin.api.url", "https://api.weixin.qq.com") + "/sns/oauth2/refresh_token?appid="+WeChatConstants.APP_ID+
														"&grant_type=refresh_token&refresh_token="+refreshToken;
					
					JsonObjectRequest jor = new JsonObjectRequest(url, null,
					        new Response.Listener<JSONObject>() {
					            @Override
					            public void onResponse(JSONObject response) {
					            	try {
										// The refresh reply must contain all four fields. If any
										// is missing, getString or getLong throws and the catch
										// starts a new authorization instead.
										String refreshToken = response.getString("refresh_token");
										String accessToken = response.getString("access_token");
										String openid = response.getString("openid");
										long expiresTime = response.getLong("expires_in");
										WeChatToken weChatToken = new WeChatToken(openid, accessToken, refreshToken, expiresTime);
										// The refreshed token is saved before login, so the next
										// click can check it directly.
										WeChatTokenKeeper.writeAccessToken(getActivity(), weChatToken);
										wxDoLogin(weChatToken);
									} catch (JSONException e) {
										e.printStackTrace();
										//刷新失败（返回错误信息），重新授权
										SendAuth.Req req = new SendAuth.Req();
										req.scope = WeChatConstants.SCOPE;
										req.state = WeChatConstants.STATE;
										api.sendReq(req);
									}
					            }
					        }, new Response.ErrorListener() {
					            @Override
					            public void onErrorResponse(VolleyError error) {
					                Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
					            }
					        });
					rq.add(jor);
					rq.start();
				} else {
					//重新授权
					SendAuth.Req req = new SendAuth.Req();
					req.scope = WeChatConstants.SCOPE;
					req.state = WeChatConstants.STATE;
					api.sendReq(req);
				}				
			}
		});
		return view;
	}

	
	/**
	 * 执行微信第三方登录
	 */
	public static void wxDoLogin(WeChatToken weChatToken) {
		
		// Sends the WeChat token to the server's third-party binding request and, if the server
		// accepts it, finishes the login through the callback.
		cusProcessDialogLogin.show();

		String accessToken = weChatToken.getAccessToken();
    	String openId = weChatToken.getOpenid();
    	long expiration = weChatToken.getExpiresTime();
    	String adverInfo = ElneraSDK.getAdvertInfo(mContext);
    	String gameId = ElneraSDK.getGameId(mContext);
    	String remark = "0";
    	// expires_in is divided by 60 before it is sent, so 7200 becomes "120".
    	HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneThirdBinding(mContext, LoginDialogDefault.THIRDTYPE_WEIXIN, openId, accessToken, String.valueOf(expiration/60), adverInfo, gameId, remark), new RequestListener() {

			@Override
			public void onError(ZQException e) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
				    	Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
				
			}

			@Override
			public void onComplete(final int networkStatus, final String response) {
				ZqDebug.debug("response", response);
				// The progress dialog is closed as soon as any reply arrives, before the status is
				// checked.
				cusProcessDialogLogin.dismiss();
				
				if (networkStatus == 200) {
				    // A null result from the parser counts as a failed login, and the dialog stays
				    // open.
				    if (HttpUtil.elneRa_AnalyticalThirdLoginData(mContext, response) == null) {
						Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show();
						Users.setLoginResult(false);
					} else {
						LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_WEIXIN;
						// The account name reported to the callback is the WeChat openid.
						Users.setLogin_userName(openId);
						mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(), Users.getLogin_tocken());
						// Marks the saved auto-login record as a third-party login before the
						// dialog closes.
						spAutoLogin.edit().putBoolean("thirdLogin", true).commit();
						LoginDialogDefault.closeLoginDialog();
					}
				} else if (networkStatus == 416){
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Users.setLoginResult(false);
							SendAuth.Req req = new SendAuth.Req();
							req.scope = WeChatConstants.SCOPE;
							req.state = WeChatConstants.STATE;
							api.sendReq(req);
						}
					});
				}else if (networkStatus == 417) {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							atk.cleanAccessToken();

							Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",
									Toast.LENGTH_LONG).show();
						}
					});
				} else {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
						}
					});
					
				}
			
			}

			@Override
			public void onIOException(IOException e) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
				    	Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
				
			}
		});
	}
	
	/**
	 * 用微信授权code换取token后登录
	 */
	public static void wxDoLogin(String code) {
		// Exchanges a WeChat authorization code for tokens, saves them and then logs in with them.
		// It uses only static fields, so onCreateView and a WeChat click must have run first.
		cusProcessDialogProcess.show();
		if (rq == null) rq = Volley.newRequestQueue(mContext);
		String url = System.getProperty("weixin.api.url", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid="+WeChatConstants.APP_ID+
		"&secret="+WeChatConstants.APP_SECRET+"&code="+code+"&grant_type=authorization_code";
		
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject response) {
		                ZqDebug.debug("Volley", response.toString());
		                // A keeper is created here so the 417 branch of the token login has one to
		                // clear.
		                atk = new AccessTokenKeeper(mContext);
		            	String openid = "";
						String accessToken = "";
						String refreshToken = "";
						long expiration = 0;
						// All four fields are needed. If any is missing, the process dialog
						// closes, a new authorization is requested and the method returns without
						// saving a token.
						try {
							openid = response.getString("openid");
							accessToken = response.getString("access_token");
							refreshToken = response.getString("refresh_token");
							expiration = response.getLong("expires_in");
						} catch (JSONException e) {
							e.printStackTrace();
							//换取失败（返回错误信息），不保存空token，重新授权
							cusProcessDialogProcess.dismiss();
							SendAuth.Req req = new SendAuth.Req();
							req.scope = WeChatConstants.SCOPE;
							req.state = WeChatConstants.STATE;
							api.sendReq(req);
							return;
						}
						
						WeChatToken weChatToken = new WeChatToken(openid, accessToken, refreshToken, expiration);
						
						//将token保存到本地
						WeChatTokenKeeper.writeAccessToken(mContext, weChatToken);
						
						//直接绑定登录
						cusProcessDialogProcess.dismiss();
						wxDoLogin(weChatToken);
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                Log.i("Volley", "网络异常...");
		                cusProcessDialogProcess.dismiss();
		                Toast.makeText(mContext, "网络异常，请稍后重试...", Toast.LENGTH_SHORT).show();
		            }
		        });
		rq.add(jor);
		rq.start();
    }

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	@Override
	public void onDestroy() {
		if (cusProcessDialogReg != null) {
			cusProcessDialogReg.dismiss();
		}
		if (cusProcessDialogLogin != null) {
			cusProcessDialogLogin.dismiss();
		}
		if (cusProcessDialogProcess != null) {
			cusProcessDialogProcess.dismiss();
		}
		if (autoLoginDialog != null) {
			autoLoginDialog.dismiss();
		}
		
		super.onDestroy();
	}
	
	private String genRandomNum(int pwd_len) {
		// 随机取0-35，只保留落在数字表范围内的值
		final int maxNum = 36;
		int i; 
		int count = 0; 
		char[] str = { '0', '1', '2', '3', '4', '5', '6','7', '8', '9' };
		StringBuffer pwd = new StringBuffer("");
		Random r = new Random();
		while(count < pwd_len){
			i = Math.abs(r.nextInt(maxNum));  
			if( i >= 0 && i < str.length){
				pwd.append(str[i]);
				count ++;
			}
		}
		return pwd.toString();
	}
	
    private void updateUi(final int status,final String response,final Context context){
	 	
		ZqDebug.debug("======updateUi_sttus",status+"");
		ZqDebug.debug("======updateUi_response",response);
		
		final Activity ac = getActivity();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZqDebug.debug("status", status + "");
				if(status == 200){
					ElneraSDK.reg_Result = true;
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);
					
					cusProcessDialogLogin.show();
		  //延时登录
			new Handler().postDelayed(new Runnable(){   
			    public void run() {   
			    	 HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(ac, regUserName, regUserPwd,
							 ElneraSDK.getAdvertInfo(ac)), new RequestListener() {
								
							 @Override
							 public void onIOException(IOException e) {
								boolean ifSwitch = spAutoLogin.getBoolean("switch", false);
								if (ifSwitch) {
									spAutoLogin.edit().remove("switch").commit();
								} else {
									cusProcessDialogLogin.dismiss();
									autoLoginDialog.dismiss();
									loginDialog.setVisibility(View.VISIBLE);
								}
								 
							 }
								
							 @Override
							 public void onError(ZQException e) {
								boolean ifSwitch = spAutoLogin.getBoolean("switch", false);
								if (ifSwitch) {
									cusProcessDialogLogin.dismiss();
									spAutoLogin.edit().remove("switch").commit();
								} else {
									ac.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											cusProcessDialogLogin.dismiss();
											autoLoginDialog.dismiss();
											loginDialog.setVisibility(View.VISIBLE);
											Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
										}
									});
								}
							 }
								
							 @Override
							 public void onComplete(int networkStatus, final String response) {
								ZqDebug.debug("==登录网络回调==", response);
								ZqDebug.debug("networkStatus", networkStatus + "");
								boolean ifSwitch = spAutoLogin.getBoolean("switch", false);
								if (ifSwitch) {
									cusProcessDialogLogin.dismiss();
									spAutoLogin.edit().remove("switch").commit();
								} else {

								if(networkStatus == 200){
									LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_ZQB;//普通登录
									cusProcessDialogLogin.dismiss();
									autoLoginDialog.dismiss();
									HttpUtil.elneRa_AnalyticalLoginData(response, ac);
									ac.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Users.setLoginResult(true);

											SharedPreferences.Editor editor = visitorLogin.edit();
											editor.putBoolean("state", true);
											editor.putString("name", regUserName);
											editor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
											editor.putString("token", Users.getLogin_tocken());
											editor.commit();

										// 进行自动登录存储
										SharedPreferences.Editor autoEditor = spAutoLogin.edit();
										autoEditor.putBoolean("thirdLogin", false);
										autoEditor.putBoolean("state", true);
										autoEditor.putString("name", regUserName);
										autoEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
										autoEditor.putString("token", Users.getLogin_tocken());
										autoEditor.commit();

										ElneraSDK.adverManager(regUserName, context, "login");

										String authflag = Users.getAuthflag();
										String authresult = Users.getAuthresult();
										int isFillIdCard = Users.getIsFillIdCard();

										Log.e("判断是否需要身份验证", "authflag:" + authflag + "authresult:" + authresult
												+ "isFillIdCard:" + isFillIdCard);

										if ("1".equals(authflag)) {
											if ("4".equals(authresult)) {
												if (isFillIdCard == 1) {
													Log.e("error", "打开认证界面");
													// 开启认证界面
													UserBindActivity.startMe(mContext);
												}
											} else if ("2".equals(authresult)) {
												UserBindActivity.startMe(mContext);
											}
										}

										ElneraSDK.adverManager(regUserName, getActivity(), "login");
										LoginDialogDefault.closeLoginDialog();
										if (!"0".equals(Users.getLoginflag())) {
											mCallback.loginFinish(Users.getLogin_Result(),
													Users.getLogin_id(), Users.getLogin_userName(),
													Users.getLogin_tocken());
										}
											
								
										}
									});
								} else if (networkStatus == 417) {
									ac.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											atk.cleanAccessToken();
											cusProcessDialogLogin.dismiss();
											autoLoginDialog.dismiss();
											loginDialog.setVisibility(View.VISIBLE);
											Users.setLoginResult(false);
											sp.edit().remove(regUserName).commit();
											Toast.makeText(context, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",
													Toast.LENGTH_LONG).show();
										}
									});

								} else {
									if(networkStatus==406){
										//显示激活界面
										SharedPreferences.Editor editor = splastLoginInfo.edit();
										editor.putString("name", regUserName);
										editor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
										editor.putBoolean("mark", false);
										editor.commit();
										cusProcessDialogLogin.dismiss();
										autoLoginDialog.dismiss();
										
										LoginDialogActivateFragment fragment = new LoginDialogActivateFragment();
										Bundle activateData = new Bundle();
										activateData.putString("regUserName", regUserName);
										activateData.putString("regUserPwd", regUserPwd);
										activateData.putInt("fromwhere", 2);
										fragment.setArguments(activateData);
										fragment.setValues(mContext, mCallback);
										LoginDialogDefault.showFragment("activateFragment", fragment);
									}else{
										ac.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												cusProcessDialogLogin.dismiss();
												autoLoginDialog.dismiss();
												loginDialog.setVisibility(View.VISIBLE);
												sp.edit().remove(regUserName).commit();
												Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							 }
								
						}
							
					});
				
					ElneraSDK.adverManager(regUserName, context, "register");

			    	}
				  },5000);   
				}else{
					ElneraSDK.reg_Result = false;
					ac.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cusProcessDialogLogin.dismiss();
							autoLoginDialog.dismiss();
							loginDialog.setVisibility(View.VISIBLE);
							Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
						}
					});
					
				}	
			}
		});
    }
    

	/**
	 * QQ第三方登录授权回调
	 */
	private class UiListener implements IUiListener {
		@Override
		public void onCancel() {
            //显示普通登录对话框
            SyLoginDialogDefaultFrament1 fragment = new SyLoginDialogDefaultFrament1();
            fragment.setValues(getActivity(), mCallback);
            LoginDialogDefault.showFragment("defaultFragment", fragment);
			Toast.makeText(getActivity(), "授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {
			// The response object is not read; the openid, token and expiry come from mTencent,
			// which holds the session after authorization.
			qqDoLogin(mTencent);
			Toast.makeText(getActivity(), "授权成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(getActivity(), "Auth exception : " + e.errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * QQ授权：会话有效直接登录，否则请求授权
	 */
	private void qqAuthorize() {
		// A valid session goes straight to binding. Otherwise the app id and scope are read from
		// thirdlogin.properties, a new Tencent instance replaces the old one, and authorization
		// starts.
		if (mTencent != null && mTencent.isSessionValid()) {
			qqDoLogin(mTencent);
		} else {
			Properties properties=PropertiesUtil.getProperties(getActivity(), "thirdlogin.properties");
			String QQ_APP_ID=properties.getProperty("QQ_APP_ID");
			String QQ_SCOPE=properties.getProperty("QQ_SCOPE");
			mTencent = Tencent.createInstance(QQ_APP_ID, getActivity());
			mTencent.login(getActivity(), QQ_SCOPE, new UiListener());
		}
	}

	/**
	 * Sends the QQ session to the server's third-party binding request; unlike the WeChat path,
	 * the expiry value is sent as getExpiresIn returns it, not divided by 60.
	 */
	private void qqDoLogin(Tencent tencent) {
		atk = new AccessTokenKeeper(getActivity());
		String openId = tencent.getOpenId();
		String expires_in = tencent.getExpiresIn() + "";
		String access_token = tencent.getAccessToken();
		String advert = ElneraSDK.getAdvertInfo(getActivity());
		String gamecode = ElneraSDK.getGameId(getActivity());
		String remark =  "0";
		cusProcessDialogLogin.show();
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneThirdBinding(getActivity(), LoginDialogDefault.THIRDTYPE_QQ, openId,
				access_token, expires_in, advert, gamecode, remark), new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});

			}

			@Override
			public void onError(ZQException e) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});

			}

			@Override
			public void onComplete(final int networkStatus, final String response) {
				ZqDebug.debug("QQ SSO", networkStatus + "," + response);
				// As in the WeChat path, the dialog closes on any reply before the status is
				// checked.
				cusProcessDialogLogin.dismiss();

				if (networkStatus == 200) {
				    if (HttpUtil.elneRa_AnalyticalThirdLoginData(getActivity(), response) == null) {
						Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_LONG).show();
						Users.setLoginResult(false);
					} else {
						LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_QQ;//QQ登录
						// The account name reported to the callback is the QQ openid.
						Users.setLogin_userName(openId);
						mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(), Users.getLogin_tocken());
						spAutoLogin.edit().putBoolean("thirdLogin", true).commit();
						LoginDialogDefault.closeLoginDialog();
					}
				} else if (networkStatus == 416) {
					// 416 logs out first, so the session is no longer valid and qqAuthorize starts
					// a fresh authorization instead of reusing it.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Users.setLoginResult(false);
							mTencent.logout(getActivity());
							qqAuthorize();
						}
					});
				} else if (networkStatus == 417) {
					// 417 clears the keeper's stored token and asks the user to exit and log in
					// again.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							atk.cleanAccessToken();
							Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",
									Toast.LENGTH_LONG).show();
						}
					});
				} else {
					// Any other status shows the server's error message and marks the login as
					// failed.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
						}
					});
				}

			}
		});
	}
	
}
