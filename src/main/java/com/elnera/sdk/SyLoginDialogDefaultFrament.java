/*
 * Drives the default account login screen. It restores the last account and password into the
 * form, offers saved accounts as suggestions, checks the input and hands a valid login to
 * DoNetRequest.Login, and it also starts QQ and WeChat third-party login. Almost every field is
 * static, so views, dialogs and preferences set up in onCreateView are shared with the static
 * wxDoLogin methods, which other code can call after the fragment is built. setValues and then
 * onCreateView have to run before any click handler or wxDoLogin call, because those read
 * mContext, mCallback, the dialogs and the preference files.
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
 * Because its state is static, each new instance's onCreateView replaces the views, dialogs and
 * preferences that the earlier instances stored.
 */
public class SyLoginDialogDefaultFrament extends Fragment {

	/**
	 * The host activity's content root. Failure paths set it back to VISIBLE so the login screen
	 * shows again.
	 */
	private static View loginDialog;
	private static CusProcessDialog cusProcessDialogReg;
	static CusProcessDialog cusProcessDialogLogin;
	private static Dialog autoLoginDialog;
	private static CusProcessDialog cusProcessDialogProcess;
	/**
	 * passwordFile maps each saved account name to its 3DES-encrypted password, and its keys feed
	 * both account suggestion lists. lastLoginInfo holds the last name, password and "mark" flag.
	 * visitorLogin receives the credentials after a registration login succeeds.
	 */
	private static SharedPreferences sp, splastLoginInfo, visitorLogin;
	static SharedPreferences spAutoLogin;
	/**
	 * When newUserName and newUserPwd are both non-null, the next valid login click first sends a
	 * registration request for them and then sets both back to null.
	 */
	private static String lastLoginAccount, lastLoginPWD,newUserName,newUserPwd;
	private static String mUserName, mPassword;
	/**
	 * allUserName is filled on each click of the account picker, and the picker's item positions
	 * index into it.
	 */
	static String[] allUser, allUserName;
	/**
	 * Read from the "state" key of autoLoginInfo (default true) and passed to DoNetRequest.Login.
	 */
	private static boolean autoLoginState = true;
	/**
	 * Set by setValues and passed on to each child fragment. loginFinish is called on it once a
	 * third-party or registration login succeeds.
	 */
	static ElneraSDKInterface mCallback;
	private Oauth2AccessToken mAccessToken;
	private static AutoCompleteTextView cardNumAuto;
	private static EditText mEditPwd;
	private static String regUserName, regUserPwd;
	/**
	 * The static wxDoLogin methods cast this to Activity to post UI work, so the context given to
	 * setValues must be an Activity.
	 */
	static Context mContext;
	private static PopupWindow mPopup;
	private static ListView mListView;
	static RelativeLayout showId;
	/**
	 * Holds lastLoginInfo's "mark" flag (default true). Only when it is true does onCreateView try
	 * the saved file before the stored preferences.
	 */
	private static boolean SDCard;
	private static boolean CBStatus = true;

	private TextView defaultForget;
	private Button defaultVisitor;
	private Button defaultLogin;
	private Button defaultQQLogin;
	private Button defaultWBLogin;
	private Button defaultWXLogin;

	private static Tencent mTencent;
	/**
	 * Replaced before logins start. The 417 branches clear its stored access token.
	 */
	static AccessTokenKeeper atk;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	
	/**
	 * Created only when the WeChat button is clicked. Every branch that sends a new WeChat
	 * authorization request uses it.
	 */
	static IWXAPI api;
	private static RequestQueue rq;// 微信接口的请求队列，只建一次

	/**
	 * Stores the context and callback in static fields, so they apply to all instances and to the
	 * static login methods.
	 */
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
		// Kept so the error paths can make the activity's content visible again after a failed
		// login.
		loginDialog = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
		View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout","sy_login_dialog_default_fragment"), null);
		defaultForget = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultForget"));
		defaultForget.setText(Html.fromHtml("<u>忘记密码？</u>"));
		defaultVisitor = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultVisitor"));
		defaultLogin = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultLogin"));
		defaultQQLogin = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultQQLogin"));
		defaultWBLogin = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultWBLogin"));
		defaultWXLogin = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultWXLogin"));
		// Buttons are only ever made visible here, never hidden. viewBtn shows all three, and each
		// btnFlags entry shows one: 1 for QQ, 2 for Weibo, 3 for WeChat. Any other value is
		// ignored.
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
		cardNumAuto = (AutoCompleteTextView) view.findViewById(MResource.getIdByName(getActivity(), "id","defaultAccount"));
		mEditPwd = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultPassword"));
		showId = (RelativeLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "default_show_pic"));

		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...",false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...",false);
		cusProcessDialogProcess = new CusProcessDialog(getActivity(),"操作中...", false);
		autoLoginDialog = AutoLoginDialog.createLoadingDialog(getActivity(),"登录中...");
		// All four preference files are opened in private mode and kept in static fields for the
		// listeners and static methods below.
		sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		spAutoLogin = getActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		visitorLogin = getActivity().getSharedPreferences("visitorLogin",Context.MODE_PRIVATE);
		// Missing keys give an empty account, auto-login true and mark true, so a first run tries
		// the file path.
		lastLoginAccount = splastLoginInfo.getString("name", "");
		autoLoginState = spAutoLogin.getBoolean("state", true);
		String threeDesPWD = splastLoginInfo.getString("password", "");
		SDCard = splastLoginInfo.getBoolean("mark", true);
		
	    // The saved file ElneRaFile.bin in the app's files directory is used only when external
	    // storage is mounted, mark is true and the file exists. In every other case the account
	    // and decrypted password come from lastLoginInfo.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	if(SDCard){
	  	      String path =getActivity().getFilesDir().getPath() +"/" + "ElneRaFile.bin";
		  	    File file = new File(path);
		  	    ZqDebug.debug("文件是否存在 = ", "" + file.exists());
		  	    if (file.exists()) {
		  	    ElneraSDK.readFile(cardNumAuto,mEditPwd);
		  	    }else{
				lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
				cardNumAuto.setText(lastLoginAccount);
				mEditPwd.setText(lastLoginPWD);
		  	    }
	    	}else{
			lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
			cardNumAuto.setText(lastLoginAccount);
			mEditPwd.setText(lastLoginPWD);
	    	}
	    } else {
			lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
			cardNumAuto.setText(lastLoginAccount);
			mEditPwd.setText(lastLoginPWD);
	    }
		// Puts the cursor at the end of the restored text in both fields.
		cardNumAuto.setSelection(cardNumAuto.getText().toString().length());
		mEditPwd.setSelection(mEditPwd.getText().toString().length());
		// A threshold of 1 makes suggestions appear after the first typed character.
		cardNumAuto.setThreshold(1);

		// 设置下拉框的高度
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		// 120 dp converted to pixels. At a density of 2.0 the list is 240 px high.
		cardNumAuto.setDropDownHeight((int) (120 * scale));
		cardNumAuto.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Rebuilds the suggestion adapter from all names in passwordFile on every change,
				// so names saved during this session show up as well.
				String[] userNames = sp.getAll().keySet().toArray(new String[] {});
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), MResource.getIdByName(getActivity(), "layout","zq_simple_dropdown_item_2line"), userNames);
				cardNumAuto.setAdapter(adapter);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// Looks up the encrypted password stored under the exact text typed and shows it
				// decrypted. A name with no entry decrypts the default empty string. Choosing a
				// suggestion or a popup item lands here as well.
				String threeDESPWD = sp.getString(cardNumAuto.getText()
						.toString(), "");
				mEditPwd.setText(ZQSDK_3DesKey.DES3_Decrypt(threeDESPWD));
				cardNumAuto.setSelection(cardNumAuto.getText().toString()
						.length());
				mEditPwd.setSelection(mEditPwd.getText().toString().length());
			}
		});

		showId.setOnClickListener(new View.OnClickListener() {
			// 监听显示框状态的切换
			public void onClick(View v) {
				// PopupWindows填充信息内容
				allUser = new String[sp.getAll().size()];
				// The list is rebuilt from passwordFile on every click, and the popup is as wide
				// as the account field and 120 dp high.
				allUserName = sp.getAll().keySet().toArray(new String[] {});
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(),MResource.getIdByName(getActivity(), "layout","zq_simple_dropdown_item_1line"), allUserName);
				mListView = new ListView(getActivity());
				mListView.setAdapter(adapter);
				mListView.setItemsCanFocus(false);
				mListView.setCacheColorHint(Color.TRANSPARENT);
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				mPopup = new PopupWindow(mListView, cardNumAuto.getWidth(),
						(int) (120 * scale));
				mPopup.setBackgroundDrawable(new ColorDrawable(
						Color.WHITE));
				mPopup.setFocusable(true);
				mPopup.showAsDropDown(cardNumAuto);
				mPopup.setOutsideTouchable(true);
				// 监听下拉框列表
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// 点击某个选项时，给登录名展示框赋值、关闭PopupWindows
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Setting the text fires the account watcher, which fills in the saved
						// password for the chosen name.
						cardNumAuto.setText(allUserName[position]);
						cardNumAuto.clearFocus();
						mPopup.dismiss();
					}
				});
				mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					// 监听下拉框的关闭
					public void onDismiss() {
						mPopup.dismiss();
					}
				});
			}
		});

		// 进入手机快速登录界面并改变登录弹出框显示的内容
		defaultVisitor.setOnClickListener(new View.OnClickListener() {
			// Swaps the dialog to the phone login fragment and passes it the same context and
			// callback.
			public void onClick(View v) {
				LoginDialogPhoneFragment loginDialogPhoneFragment = new LoginDialogPhoneFragment();
				loginDialogPhoneFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("phoneFragment", loginDialogPhoneFragment);
			}
		});

		// 跳转到找回密码的界面并改变登录弹出框显示的内容
		defaultForget.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginDialogForgetFragment loginDialogForgetFragment = new LoginDialogForgetFragment();
				loginDialogForgetFragment.setValues(getActivity(), mCallback);
				// Sends the account currently typed to the forgot-password fragment as the
				// "account" argument.
				Bundle bundle = new Bundle();
				bundle.putString("account", cardNumAuto.getText().toString());
				loginDialogForgetFragment.setArguments(bundle);
				LoginDialogDefault.showFragment("forgetFragment", loginDialogForgetFragment);
			}
		});

		defaultLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ZqDebug.debug("测试", "==登录==");
				// The value read here is stored in the static mUserName, which the registration
				// callback later uses.
				mUserName = cardNumAuto.getText().toString();
				mPassword = mEditPwd.getText().toString();
				// When the typed name differs from the restored one, only the literal keys
				// "accountname" and "password" are removed from passwordFile. Entries stored under
				// account names are kept.
				if (!mUserName.equals(lastLoginAccount)) {
					sp.edit().remove("accountname").commit();
					sp.edit().remove("password").commit();
				}
				// Checks run in order and stop at the first failure: empty account, empty
				// password, account format, password format. Only input that passes all four
				// reaches the network.
				if ("".equals(mUserName) || mUserName.length() == 0) {
					Toast toast = Toast.makeText(getActivity(), "请输入通行证账号",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if ("".equals(mPassword) || mPassword.length() == 0) {
					// Even with an empty password, the account name is written to passwordFile, so
					// it appears in later suggestions.
					sp.edit().putString(mUserName, ZQSDK_3DesKey.DES3_encrypt(mPassword)).commit();
					Toast toast = Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else if (!RegisterCheck.isEmail(mUserName)
						&& !RegisterCheck.isAccountNameUseful(mUserName)) {// 正则表达式验证
					// The account passes the format check if it is either an email or a valid
					// account name.
					Toast toast = Toast.makeText(getActivity(),"账号由4-32位字母,数字,下划线组成，首位为字母或数字,也支持邮箱格式",Toast.LENGTH_LONG);
					toast.setMargin(0, 0.5f);
					toast.show();
				}else if(!RegisterCheck.isPwdUseful(mPassword)){
					Toast toast = Toast.makeText(getActivity(),"密码由6-32位字母,数字,下划线组成，字母区分大小写",Toast.LENGTH_LONG);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
					Log.e("error","=================="+newUserName+"+++++++++++++++++++++++"+(newUserPwd != null));
					// The registration runs asynchronously and is not awaited, so the login below
					// starts straight after it is sent.
					if(newUserName!=null&&newUserPwd!=null){
						Log.e("error", "点击了登录，注册该账号并登录");
						String type = "3";
						String phonevalidate = "";
						HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetRegisterURL(getActivity(), newUserName, newUserPwd, type,
								phonevalidate, ElneraSDK.getAdvertInfo(getActivity()), 0L),
								new RequestListener() {
									public void onIOException(IOException e) {
										getActivity().runOnUiThread(new Runnable() {
											public void run() {
												autoLoginDialog.dismiss();
												loginDialog.setVisibility(View.VISIBLE);
												Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
											}
										});
									}

									public void onError(ZQException e) {
										getActivity().runOnUiThread(new Runnable() {
											public void run() {
												autoLoginDialog.dismiss();
												loginDialog.setVisibility(View.VISIBLE);
												Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
											}
										});
									}

									public void onComplete(int networkStatus, String response) {
										Log.e("error", "====================自动注册===================");
										//新注册接口
										ElneraSDK.adverManager(mUserName,mContext,"register");
									}
								});
						// Clearing both right after the request is sent means one click triggers
						// at most one registration.
						newUserName = null;
						newUserPwd = null;
					}
					// Refreshed before each login because the 417 branches clear its stored token.
					atk = new AccessTokenKeeper(getActivity());
					cusProcessDialogLogin.show();

					// Password login is handed to DoNetRequest, which receives the login dialog,
					// the callback and this fragment.
					DoNetRequest.Login(getActivity(), true, mUserName, mPassword, autoLoginState,
							cusProcessDialogLogin, mCallback,SyLoginDialogDefaultFrament.this);
				}

			}
		});

		defaultQQLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				qqAuthorize();
			}
		});

		defaultWXLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The constructor call comes before APP_ID is read, and api is stored statically
				// for later authorization requests.
				new WeChatConstants(getActivity());
				api = WXAPIFactory.createWXAPI(getActivity(), WeChatConstants.APP_ID, true);
            	// 将该app注册到微信
                api.registerApp(WeChatConstants.APP_ID);
				
				// Picks one of three paths. A non-empty access token is checked with the auth
				// endpoint. Without one, a non-empty refresh token is exchanged for new tokens.
				// Otherwise, including when no token is stored, a fresh authorization request goes
				// to WeChat.
				final WeChatToken weChatToken = WeChatTokenKeeper.readAccessToken(mContext);
				if (weChatToken != null && !"".equals(weChatToken.getAccessToken())) {
					final String accessToken = weChatToken.getAccessToken();
					final String openid = weChatToken.getOpenid();
					// One Volley queue is built lazily and shared by every WeChat request in this
					// class.
					if (rq == null) rq = Volley.newRequestQueue(getActivity());
	                // The system property weixin.api.url can override the WeChat API base URL, and
	                // the default public endpoint is used when it is unset.
	                String url = System.getProperty("weixin.api.url", "https://api.weixin.qq.com") + "/sns/auth?access_token=" + accessToken + "&openid=" + openid;
	                JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
	                        try {
	                            // errcode 0 means the stored token is still accepted, so login
	                            // goes ahead with it. Any other code asks for authorization again.
	                            // A response without errcode throws JSONException, which is only
	                            // printed.
	                            int errcode = response.getInt("errcode");
	                            if(errcode == 0){
	                            	// accessToken未过期，直接进行登录操作
	                            	wxDoLogin(weChatToken);
	                            }else{
	                                SendAuth.Req req = new SendAuth.Req();
	                				req.scope = WeChatConstants.SCOPE;	// 应用授权作用域
	                				req.state = WeChatConstants.STATE;	// 用于保持请求和回调的状态
	                				api.sendReq(req);
	                            }
	                            
	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                        Toast.makeText(mContext,"网络异常，请检查网络后重试",Toast.LENGTH_SHORT).show();
	                    }
	                });
	                rq.add(jor);
	                rq.start();
				} else if (weChatToken != null && !"".equals(weChatToken.getRefreshToken())) {// 判断refreshToken是否为空
					String refreshToken = weChatToken.getRefreshToken();
	                // 通过refreshToken刷新accessToken
	                if (rq == null) rq = Volley.newRequestQueue(getActivity());
	                // Uses the refresh_token grant with the app id and stored refresh token to get
	                // a new token set.
	                String url = System.getProperty("weixin.api.url", "https://api.weixin.qq.com") + "/sns/oauth2/refresh_token?appid=" + WeChatConstants.APP_ID + "&grant_type=refresh_token&refresh_token=" + refreshToken;
	                JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
	                        try {
	                            // If any of the four fields is missing, getString or getLong
	                            // throws, and the catch block asks for authorization again instead
	                            // of saving partial tokens.
	                            String refreshToken = response.getString("refresh_token");
	                            String accessToken = response.getString("access_token");
	                            String openId = response.getString("openid");
	                            long expiration = response.getLong("expires_in");
	                            // The refreshed token is saved before logging in, so the next
	                            // WeChat click can take the access-token path.
	                            WeChatToken weChatToken = new WeChatToken(openId, accessToken, refreshToken,expiration);
	                            // 将新的token保存到SharedPreferences
                            	WeChatTokenKeeper.writeAccessToken(getActivity(),weChatToken);
	                            // 进行登录操作
	                            wxDoLogin(weChatToken);
	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                            // 刷新失败（返回错误信息），重新请求授权
	                            SendAuth.Req req = new SendAuth.Req();
	                            req.scope = WeChatConstants.SCOPE;
	                            req.state = WeChatConstants.STATE;
	                            api.sendReq(req);
	                        }
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                        Toast.makeText(mContext,"网络异常，请检查网络后重试",Toast.LENGTH_SHORT).show();
	                    }
	                });
	                rq.add(jor);
	                rq.start();
				} else {// 请求授权
					// Sends a new authorization request with the configured scope and state.
					SendAuth.Req req = new SendAuth.Req();
					req.scope = WeChatConstants.SCOPE;	// 应用授权作用域
					req.state = WeChatConstants.STATE;	// 用于保持请求和回调的状态
					api.sendReq(req);
				}
			}
		});
		
		return view;

	}

	// 微信第三方登录请求数据
	public static void wxDoLogin(WeChatToken weChatToken) {
		// Binds a WeChat identity to a game account. The openid is used as the user name, and the
		// request carries the access token, the expiry, the advert info and the game id. Its 416
		// and 417 branches behave like qqDoLogin's, but a 416 re-authorizes through api. It needs
		// cusProcessDialogLogin, mContext, mCallback and spAutoLogin to be set already.
		cusProcessDialogLogin.show();
        String accessToken = weChatToken.getAccessToken();
        String openId = weChatToken.getOpenid();
        // The expiry is sent divided by 60 with integer division, so 7200 becomes "120".
        long timestamp = weChatToken.getExpiresTime();// 秒 s
        String advertInfo = ElneraSDK.getAdvertInfo(mContext);
		String gameId = ElneraSDK.getGameId(mContext);
		String parentId ="0";
		String userName = openId;
		String flag = LoginDialogDefault.THIRDTYPE_WEIXIN;
		// The parent id is always "0". Response callbacks move UI work to the activity's main
		// thread.
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneThirdBinding(mContext, flag,userName, accessToken, String.valueOf(timestamp / 60L), advertInfo,gameId, parentId),new RequestListener() {
			public void onIOException(IOException e){
				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
			public void onError(ZQException e) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
			public void onComplete(int networkStatus, String response) {
				ZqDebug.debug("response", response);
				cusProcessDialogLogin.dismiss();
				// On 200 with parsed data, the third-party type and user name are recorded, the
				// callback is told, thirdLogin is set in autoLoginInfo and the dialog closes. Null
				// parsed data counts as a failed login.
				if (networkStatus == 200) {
					Object result = HttpUtil.elneRa_AnalyticalThirdLoginData(mContext, response);
					if (result == null) {
						Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show();	
						Users.setLoginResult(false);
					} else {
						// thirdType is set before the callback, so code reacting to loginFinish
						// sees WeChat as the login type.
						LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_WEIXIN;
						Users.setLogin_userName(userName);
						mCallback.loginFinish(Users.getLogin_Result(),Users.getLogin_id(), Users.getLogin_userName(),Users.getLogin_tocken());
						spAutoLogin.edit().putBoolean("thirdLogin", true).commit();
						LoginDialogDefault.closeLoginDialog();
					}
				} else if (networkStatus ==416) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						// For status 416, the login is marked failed and WeChat authorization is
						// requested again.
						public void run() {
							Users.setLoginResult(false);
                            // 进行重新请求授权
							SendAuth.Req req = new SendAuth.Req();
							req.scope = WeChatConstants.SCOPE;	// 应用授权作用域
							req.state = WeChatConstants.STATE;	// 用于保持请求和回调的状态
							api.sendReq(req);
						}
					});
				} else if (networkStatus == 417) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						// For status 417, the stored access token is cleared and the server
						// message is shown, followed by a request to log in again.
						public void run() {
							atk.cleanAccessToken();
							Toast.makeText(mContext,HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",Toast.LENGTH_LONG).show();
						}
					});
				}else {
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext,HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
						}
					});
				}
			}
		});
	}
	
	// 通过code,app_id,app_secret 获取accessToken登录请求
	public static void wxDoLogin(String code) {
		// 在界面上加Dialog的，ProcessDialog
		cusProcessDialogProcess.show();
        // Swaps an authorization code for tokens. It shows cusProcessDialogProcess, which only
        // onCreateView creates, and it reuses the shared queue.
        if (rq == null) rq = Volley.newRequestQueue(mContext);
        // Uses the authorization_code grant with the app id, app secret and the code received.
        String url = System.getProperty("weixin.api.url", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=" + WeChatConstants.APP_ID + "&secret=" + WeChatConstants.APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        //创建一个Request
        JsonObjectRequest jor = new JsonObjectRequest(url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ZqDebug.debug("Volley", response.toString());
                // The token keeper is replaced here so that a 417 response in the login that
                // follows clears the current one.
                atk = new AccessTokenKeeper(mContext);
                String openId = "",accessToken = "",refreshToken = "";
                long expiration = 0L;
                // If any field is missing, the catch block dismisses the dialog, asks for
                // authorization again and returns without saving a token.
                try {
                	openId = response.getString("openid");
                	accessToken = response.getString("access_token");
                	refreshToken = response.getString("refresh_token");
					expiration = response.getLong("expires_in");
				} catch (JSONException e) {
					e.printStackTrace();
					// 换取失败（返回错误信息），不保存空token，重新请求授权
					cusProcessDialogProcess.dismiss();
					// The authorization request is sent again, as the existing comment above
					// describes.
					SendAuth.Req req = new SendAuth.Req();
					req.scope = WeChatConstants.SCOPE;
					req.state = WeChatConstants.STATE;
					api.sendReq(req);
					return;
				}
				// Tokens are saved before logging in, so the next WeChat click finds a stored
				// access token.
				WeChatToken weChatToken = new WeChatToken(openId, accessToken, refreshToken, expiration);
                // 将新的token保存到SharedPreferences
            	WeChatTokenKeeper.writeAccessToken(mContext,weChatToken);
                // The progress dialog is dismissed before the WeChat login shows its own login
                // dialog.
                cusProcessDialogProcess.dismiss();
                // 进行登录操作
                wxDoLogin(weChatToken);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Volley", "网络异常...");
                cusProcessDialogProcess.dismiss();
                Toast.makeText(mContext,"网络异常，请稍后重试...",Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jor);
        rq.start();
	}
	
	/**
	 * Forwards activity results to the QQ and Weibo SDKs when they exist, which delivers their
	 * authorization results to their listeners.
	 */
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

	/**
	 * Dismisses every dialog this fragment created, so none stays on screen once the fragment is
	 * destroyed.
	 */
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

	// 产生pwd_len位的随机数字串
	private String genRandomNum(int pwd_len) {
		// 取值范围0-35，只保留落在数字数组内的值
		int maxNum = 36;
		// Each draw is in 0 to 35, and only values 0 to 9 are kept, so on average 3.6 draws are
		// needed per digit. With pwd_len 2 and draws 27, 4, 12 and 9 the result is "49". A pwd_len
		// of 0 or less gives an empty string.
		int i; // 生成的随机数
		int count = 0; // 生成的随机数的长度

		char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		StringBuffer pwd = new StringBuffer("");
		Random r = new Random();
		while (count < pwd_len) {
			// 生成随机数，取绝对值，防止生成负数
			i = Math.abs(r.nextInt(maxNum)); // 生成的数最大为36-1

			if (i >= 0 && i < str.length) {
				pwd.append(str[i]);
				count++;
			}
		}

		return pwd.toString();
	}

	// 注册和登录的网络后UI接口
	private void updateUi(int status, String response, final Context context) {
		// Handles the result of a registration: 200 starts an automatic login with regUserName and
		// regUserPwd, and any other status shows the server message. All UI work runs on the
		// activity's main thread.
		ZqDebug.debug("======updateUi_sttus", "" + status);
		ZqDebug.debug("======updateUi_response", response);
		final Activity activity = getActivity();
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				ZqDebug.debug("status", "" + status);
				// A 200 status records the registration result and credentials, and only then
				// starts the login.
				if (status == 200) {
					ElneraSDK.reg_Result = true;
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);
					// 注册成功后调用登录接口
					cusProcessDialogLogin.show();
					// The login request is sent 5000 ms later. The handler belongs to the main
					// thread because this runs inside runOnUiThread.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							String url = HttpUtil.elneRa_GetLoginURL(activity,
									regUserName, regUserPwd,
									ElneraSDK.getAdvertInfo(activity));
							HttpUtil.elneRa_DoGet(url, new RequestListener() {
								public void onIOException(IOException e){
									// If autoLoginInfo has "switch" set, each callback only
									// removes the flag (onError and onComplete also dismiss the
									// login dialog) and skips the normal handling.
									boolean ifSwitch = spAutoLogin.getBoolean("switch", false);
									if(ifSwitch){
										spAutoLogin.edit().remove("switch").commit();
									}else{
										cusProcessDialogLogin.dismiss();
										autoLoginDialog.dismiss();
										loginDialog.setVisibility(View.VISIBLE);
									}
								}
								public void onError(ZQException e) {
									boolean ifSwitch = spAutoLogin.getBoolean("switch", false);
									if(ifSwitch){
										cusProcessDialogLogin.dismiss();
										spAutoLogin.edit().remove("switch").commit();
									}else{
										activity.runOnUiThread(new Runnable() {
											public void run() {
												cusProcessDialogLogin.dismiss();
												autoLoginDialog.dismiss();
												loginDialog.setVisibility(View.VISIBLE);
												Toast.makeText(context,"网络异常，请检查网络后重试",Toast.LENGTH_LONG).show();
											}
										});
									}
								}
								public void onComplete(int networkStatus,String response) {
									ZqDebug.debug("==登录网络回调==",response);
									ZqDebug.debug("networkStatus",networkStatus + "");
									boolean ifSwitch = spAutoLogin.getBoolean("switch", false);
									if(ifSwitch){
										cusProcessDialogLogin.dismiss();
										spAutoLogin.edit().remove("switch").commit();
									}else{
										// 200 logs in. 417 clears the token and drops the saved
										// password. 406 saves the credentials and opens the
										// activation fragment. Any other status restores the
										// screen and drops the saved password.
										if (networkStatus == 200) {
											LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_ZQB;
											cusProcessDialogLogin.dismiss();
											autoLoginDialog.dismiss();
											HttpUtil.elneRa_AnalyticalLoginData(response,activity);
											activity.runOnUiThread(new Runnable() {
												public void run() {
													Users.setLoginResult(true);
													// The same name, encrypted password and token are
													// written to visitorLogin and autoLoginInfo, and
													// thirdLogin is set to false so the next auto-login
													// uses this account.
													SharedPreferences.Editor editor = visitorLogin.edit();
													editor.putBoolean("state",true);
													editor.putString("name", regUserName);
													editor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
													editor.putString("token",Users.getLogin_tocken());
													editor.commit();
													SharedPreferences.Editor autoEditor = spAutoLogin.edit();
													autoEditor.putBoolean("thirdLogin", false);
													autoEditor.putBoolean("state", true);
													autoEditor.putString("name", regUserName);
													autoEditor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
													autoEditor.putString("token",Users.getLogin_tocken());
													autoEditor.commit();
													//新登录接口
													ElneraSDK.adverManager(regUserName,context,"login");
													String authflag = Users.getAuthflag();
													String authresult = Users.getAuthresult();
													int isFillIdCard = Users.getIsFillIdCard();
													Log.e("判断是否需要身份验证","authflag:"+authflag+"authresult:"+authresult+"isFillIdCard:"+isFillIdCard);
													// The identity screen opens when authflag is "1" and
													// either authresult is "2", or authresult is "4"
													// with isFillIdCard equal to 1. Other combinations
													// skip it.
													if("1".equals(authflag)){
														if("4".equals(authresult)){
															if(isFillIdCard==1){
																Log.e("error", "打开认证界面");
																UserBindActivity.startMe(mContext);
															}
														}else if("2".equals(authresult)){
															UserBindActivity.startMe(mContext);
														}
													}
													//新登录接口
													ElneraSDK.adverManager(regUserName,activity,"login");
													LoginDialogDefault.closeLoginDialog();
													// The dialog closes in every case, but the callback
													// is skipped when loginflag is "0".
													if(!"0".equals(Users.getLoginflag())){
														mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(),Users.getLogin_tocken());
													}
												}
											});
										} else if (networkStatus == 417) {
											activity.runOnUiThread(new Runnable() {
												public void run() {
													atk.cleanAccessToken();
													cusProcessDialogLogin.dismiss();
													autoLoginDialog.dismiss();
													loginDialog.setVisibility(View.VISIBLE);
													Users.setLoginResult(false);
													sp.edit().remove(regUserName).commit();
													Toast.makeText(context,HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",Toast.LENGTH_LONG).show();
												}
											});
										} else if (networkStatus == 406) {
											// Setting mark to false makes the next onCreateView
											// fill the form from lastLoginInfo instead of the
											// saved file. The activation fragment gets the
											// credentials and fromwhere 2.
											SharedPreferences.Editor editor = splastLoginInfo.edit();
											editor.putString("name", regUserName);
											editor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
											editor.putBoolean("mark", false);
											editor.commit();
											cusProcessDialogLogin.dismiss();
											autoLoginDialog.dismiss();
											LoginDialogActivateFragment loginDialogActivateFragment = new LoginDialogActivateFragment();
											Bundle bundle = new Bundle();
											bundle.putString("regUserName", regUserName);
											bundle.putString("regUserPwd", regUserPwd);
											bundle.putInt("fromwhere", 2);
											loginDialogActivateFragment.setArguments(bundle);
											loginDialogActivateFragment.setValues(mContext, mCallback);
											LoginDialogDefault.showFragment("activateFragment", loginDialogActivateFragment);
										} else {
											activity.runOnUiThread(new Runnable() {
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
							});
							// 新注册接口
							ElneraSDK.adverManager(regUserName, context,"register");
						}
					}, 5 * 1000);

				} else {
					// A failed registration restores the login screen and shows the server's error
					// message.
					ElneraSDK.reg_Result = false;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							cusProcessDialogLogin.dismiss();
							autoLoginDialog.dismiss();
							loginDialog.setVisibility(View.VISIBLE);
							Toast.makeText(context,HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

	// QQ授权：会话有效直接登录，否则请求授权
	private void qqAuthorize() {
		// A valid existing Tencent session is reused without a new authorization.
		if (mTencent != null&& mTencent.isSessionValid()) {
			qqDoLogin(mTencent);
		} else {
			// The app id and scope come from the QQ_APP_ID and QQ_SCOPE entries of
			// thirdlogin.properties.
			String thirdloginPath = "thirdlogin.properties";
			Properties properties =PropertiesUtil.getProperties(getActivity(), thirdloginPath);
			String app_id = properties.getProperty("QQ_APP_ID");
			String scope = properties.getProperty("QQ_SCOPE");
			// The authorization result reaches UiListener through the onActivityResult forwarding
			// above.
			mTencent = Tencent.createInstance(app_id,getActivity());
			mTencent.login(getActivity(), scope, new UiListener());
		}
	}

	// QQ第三方登录请求数据
	private void qqDoLogin(Tencent tencent) {
		// Replaced before the request so that a 417 response clears the current token.
		atk = new AccessTokenKeeper(getActivity());
		String userName = tencent.getOpenId();
		// The expiry is sent as the SDK reports it, unlike the WeChat path, which divides it by
		// 60.
		String expiration = tencent.getExpiresIn() + "";
		String accessToken = tencent.getAccessToken();
		String advertInfo = ElneraSDK.getAdvertInfo(getActivity());
		String gameId = ElneraSDK.getGameId(getActivity());
		String parentId ="0";
		String flag = LoginDialogDefault.THIRDTYPE_QQ;
		// 在界面上加Dialog的，调用processDialog登录
		cusProcessDialogLogin.show();
		// Binds the QQ identity, with the openid as the user name and the parent id set to "0".
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneThirdBinding(getActivity(),flag,userName, accessToken, expiration, advertInfo,gameId, parentId),new RequestListener() {
					public void onIOException(IOException e){
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								cusProcessDialogLogin.dismiss();
								Toast.makeText(getActivity(),
										"网络异常，请检查网络后重试",
										Toast.LENGTH_LONG).show();
							}
						});
					}
					public void onError(ZQException e) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								cusProcessDialogLogin.dismiss();
								Toast.makeText(getActivity(),
										"网络异常，请检查网络后重试",
										Toast.LENGTH_LONG).show();
							}
						});
					}
					public void onComplete(int networkStatus, String response) {
						ZqDebug.debug("QQ SSO", networkStatus + "," + response);
						cusProcessDialogLogin.dismiss();
						// On 200 with parsed data, the QQ type and user name are recorded, the
						// callback is told, thirdLogin is set and the dialog closes. Null parsed
						// data counts as a failed login.
						if (networkStatus == 200) {
							Object result = HttpUtil.elneRa_AnalyticalThirdLoginData(getActivity(), response);
							if (result == null) {
								Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_LONG).show();	
								Users.setLoginResult(false);
							} else {
								LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_QQ;
								Users.setLogin_userName(userName);
								mCallback.loginFinish(Users.getLogin_Result(),Users.getLogin_id(), Users.getLogin_userName(),Users.getLogin_tocken());
								spAutoLogin.edit().putBoolean("thirdLogin", true).commit();
								LoginDialogDefault.closeLoginDialog();
							}
						} else if (networkStatus ==416) {
							// For status 416, the Tencent session is logged out and authorization
							// starts again from qqAuthorize.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									Users.setLoginResult(false);
									mTencent.logout(getActivity());
									//再次进行请求授权
									qqAuthorize();
								}
							});
						} else if (networkStatus == 417) {
							// For status 417, the stored access token is cleared and the server
							// message is shown, followed by a request to log in again.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									atk.cleanAccessToken();
									Toast.makeText(getActivity(),HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",Toast.LENGTH_LONG).show();
								}
							});
						} else {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getActivity(),HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_LONG).show();
									Users.setLoginResult(false);
								}
							});
						}
					}
				});
	}

	/**
	 * Receives the outcome of the QQ authorization started in qqAuthorize.
	 */
	private class UiListener implements IUiListener {
		/**
		 * On cancel, a fresh default fragment with the same callback replaces the current content.
		 */
		public void onCancel() {
			SyLoginDialogDefaultFrament syLoginDialogDefaultFrament = new SyLoginDialogDefaultFrament();
			syLoginDialogDefaultFrament.setValues(getActivity(), mCallback);
			LoginDialogDefault.showFragment("defaultFragment",syLoginDialogDefaultFrament);
			Toast.makeText(getActivity(), "授权取消", Toast.LENGTH_LONG).show();
		}
		
		/**
		 * mTencent now holds the authorized session, so the login request is sent right away.
		 */
		public void onComplete(Object response) {
			qqDoLogin(mTencent);
			Toast.makeText(getActivity(), "授权成功", Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Shows the SDK's error message. Nothing else changes.
		 */
		public void onError(UiError e) {
			Toast.makeText(getActivity(),"Auth exception : " + e.errorMessage, Toast.LENGTH_LONG).show();
		}
	}

}
