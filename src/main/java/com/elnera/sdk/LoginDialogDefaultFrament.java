/*
 * Builds the default account login screen of the SDK login dialog. It pre-fills saved credentials
 * and routes the user to account/password login, a one-key phone screen, a forgot-password screen,
 * QQ login or WeChat login. Most state is held in static fields, so the static wxDoLogin methods
 * work from outside any instance once setValues and onCreateView have set mContext, mCallback, the
 * progress dialogs and the preference files. Account login hands validated input to
 * DoNetRequest.Login. QQ and WeChat logins obtain a third-party token, send it to the HttpUtil
 * third-party binding URL and, on status 200, report through mCallback and close the dialog.
 */
package com.elnera.sdk;

import static com.elnera.open.wxapi.WeChatConstants.APP_ID;
import static com.elnera.open.wxapi.WeChatConstants.APP_SECRET;
import static com.elnera.open.wxapi.WeChatConstants.SCOPE;
import static com.elnera.open.wxapi.WeChatConstants.STATE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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
import java.security.SecureRandom;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because nearly every field is static, creating and showing a new instance (as
 * UiListener.onCancel does) replaces the views, dialogs and preference handles that the static
 * methods and older listeners read.
 */
public class LoginDialogDefaultFrament extends Fragment {
	
	private Button defaultQQLogin;
	private Button defaultWBLogin;
	private Button defaultWXLogin;
	/**
	 * Static so that the static WeChat paths and the anonymous listeners share the same account
	 * field that onCreateView inflated.
	 */
	private static AutoCompleteTextView cardNumAuto;
	/**
	 * Recreated before each login request so that the 417 branches can call cleanAccessToken on
	 * it.
	 */
	static AccessTokenKeeper atk;
	private static EditText mEditPwd;
	private Button defaultLogin;
	private TextView defaultForget;
	private Button defaultVisitor;
	private Oauth2AccessToken mAccessToken;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	/**
	 * Handle for the "autoLoginInfo" preferences. The "thirdLogin" flag is set to true after a QQ
	 * or WeChat success and to false after the post-registration login, and "switch" is read as a
	 * one-shot flag in updateUi.
	 */
	static SharedPreferences spAutoLogin;
	/**
	 * Supplied by setValues. wxDoLogin casts it to Activity for runOnUiThread, so it must be an
	 * Activity instance.
	 */
	static Context mContext;
	private static String mUserName;
	/**
	 * The activity's content view, made visible again on the failure paths of updateUi.
	 */
	private static View loginDialog;
	private static String mPassword;
	/**
	 * Three progress dialogs with different captions: registering, logging in, and processing
	 * (used while a WeChat code is exchanged for tokens).
	 */
	private static CusProcessDialog cusProcessDialogReg;
	static CusProcessDialog cusProcessDialogLogin;
	private static CusProcessDialog cusProcessDialogProcess;
	/**
	 * The "passwordFile" preferences, keyed by account name, with the value being the password
	 * passed through ZQSDK_3DesKey.DES3_encrypt; its key set feeds both account suggestion lists.
	 */
	private static SharedPreferences sp;
	private static SharedPreferences splastLoginInfo;
	private static SharedPreferences visitorLogin;
	private static String lastLoginAccount;
	private static String lastLoginPWD;
	/**
	 * Defaults to true and is overwritten from "autoLoginInfo" in onCreateView before it is passed
	 * to DoNetRequest.Login.
	 */
	private static boolean autoLoginState=true;
	/**
	 * Credentials that updateUi logs in with after a registration succeeds, and that it writes
	 * into several preference files.
	 */
	private static String regUserName;
	private static String regUserPwd;
	private static boolean CBStatus=true;
	private static Dialog autoLoginDialog;
	private  static boolean SDCard;
	/**
	 * Receives loginFinish after a successful account, QQ or WeChat login.
	 */
	static ElneraSDKInterface mCallback;
	/**
	 * Created on the WeChat button click. wxDoLogin(String) and the 416 branch of
	 * wxDoLogin(WeChatToken) call sendReq on it, so a WeChat click must come first.
	 */
	static IWXAPI api;
	/**
	 * Created lazily in qqAuthorize and reused for as long as its session stays valid.
	 */
	private static Tencent mTencent;
	static RelativeLayout showId;
	/**
	 * Snapshot of the saved account names for the popup list; onItemClick indexes it by position,
	 * so it must be the same array that was given to the adapter.
	 */
	static String[] allUserName;
    static String[] allUser;
    private static ListView mListView;
    private static PopupWindow mPopup;
    
	/**
	 * Must be called before the fragment is shown, because the listeners and the static WeChat
	 * methods read mContext and mCallback without checking for null.
	 */
	public void setValues(Context context, ElneraSDKInterface callback){
		mContext = context;
		mCallback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Keeps the activity's content view so that later failure paths can set it visible again.
        loginDialog = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        
		// Layout and view ids are resolved by resource name at runtime through MResource instead
		// of through generated R constants.
		View view = inflater.inflate(
				MResource.getIdByName(getActivity(), "layout",
						"zq_login_dialog_default_fragment"), null);
        
        defaultForget = (TextView) view.findViewById(MResource.getIdByName(
        		getActivity(), "id", "defaultForget"));
        defaultForget.setText(Html.fromHtml("<u>忘记密码？</u>"));

		defaultVisitor = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultVisitor"));
		defaultLogin = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultLogin"));

		defaultQQLogin = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultQQLogin"));
		defaultWBLogin = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultWBLogin"));
		defaultWXLogin = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "defaultWXLogin"));
		
		// Visibility is only ever raised here. viewBtn shows all three buttons, and btnFlags then
		// shows single buttons: 1 for QQ, 2 for Weibo, 3 for WeChat, with other values ignored.
		// For example, btnFlags [3, 1] with viewBtn false shows WeChat and QQ, while Weibo keeps
		// the visibility set by the layout.
		if (ElneraSDK.viewBtn) {
			defaultQQLogin.setVisibility(View.VISIBLE);
			defaultWBLogin.setVisibility(View.VISIBLE);
			defaultWXLogin.setVisibility(View.VISIBLE);
		}//开关全部打开
		if (ElneraSDK.btnFlags != null && ElneraSDK.btnFlags.size() > 0) {
			List<Integer> thirdLoginList = ElneraSDK.btnFlags;
			int flag = 0;
			for (int i = 0; i < thirdLoginList.size(); i++) {
				flag = thirdLoginList.get(i);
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

				default:
					break;
				}
			}
		}//按数字打开单个
		
		
		cardNumAuto = (AutoCompleteTextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultAccount"));
		mEditPwd = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultPassword"));
		showId = (RelativeLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "default_show_pic"));
		// The dialogs are built per view creation and stored statically; onDestroy dismisses
		// whichever of them exist.
		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...",false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...",false);
		cusProcessDialogProcess = new CusProcessDialog(getActivity(), "操作中...",false);
		autoLoginDialog=AutoLoginDialog.createLoadingDialog(getActivity(), "登录中...");
		
		// Four separate preference files: saved accounts, the last login, auto-login data, and the
		// account saved after a registration login.
		sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);//账号 密码
		splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		spAutoLogin = getActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		visitorLogin = getActivity().getSharedPreferences("visitorLogin", Context.MODE_PRIVATE);
		
		lastLoginAccount = splastLoginInfo.getString("name","");//上次登录账号
		autoLoginState = spAutoLogin.getBoolean("state",true);
		String threeDesPWD = splastLoginInfo.getString("password","");
		// The "mark" flag defaults to true; the 406 path in updateUi sets it to false, which makes
		// later views skip the file and use lastLoginInfo instead.
		SDCard=splastLoginInfo.getBoolean("mark", true);
		
		// The fields are filled from ElneraSDK.readFile only when external storage is mounted,
		// "mark" is true and ElneRaFile.bin exists in the app's internal files directory. Every
		// other combination fills them from lastLoginInfo, with the stored password passed through
		// DES3_Decrypt.
		if("mounted".equals(android.os.Environment.getExternalStorageState())){
			if (SDCard) {
				String pathName=getActivity().getFilesDir().getPath()+"/"+"ElneRaFile.bin";
				File file=new File(pathName);	
				ZqDebug.debug("文件是否存在 = ", file.exists()+"");
				if (file.exists()) {
					ElneraSDK.readFile(cardNumAuto, mEditPwd);
				}else{
					lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);// 上次登录密码
					cardNumAuto.setText(lastLoginAccount);
					mEditPwd.setText(lastLoginPWD);
				}
			}else{
				lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);// 上次登录密码
				cardNumAuto.setText(lastLoginAccount);
				mEditPwd.setText(lastLoginPWD);
			}
		}else{//存储卡未挂载
			lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);// 上次登录密码
			cardNumAuto.setText(lastLoginAccount);
			mEditPwd.setText(lastLoginPWD);
		}
		

		// Puts each cursor at the end of the pre-filled text.
		cardNumAuto.setSelection(cardNumAuto.getText().toString().length());
		mEditPwd.setSelection(mEditPwd.getText().toString().length());
		// Suggestions appear after a single typed character.
		cardNumAuto.setThreshold(1);//设置几个字符时显示
        float scale = getActivity().getResources().getDisplayMetrics().density;
		// Converts 120 dp to pixels; at a density of 2.0 the drop-down is 240 px tall.
		cardNumAuto.setDropDownHeight((int)(120 * scale));
        // 为AutoCompleteTextView添加TextChangedListener
      	cardNumAuto.addTextChangedListener(new  TextWatcher(){

      		@Override
      		public void beforeTextChanged(CharSequence s, int start,
      				int count, int after) {
      			
      		}

      		@Override
      		public void onTextChanged(CharSequence s, int start,
      				int before, int count) {
      	    	// Rebuilds the adapter from every saved account name on each keystroke, and the
      	    	// AutoCompleteTextView filters that list against the typed text.
      	    	String[] allUserName = sp.getAll().keySet().toArray(
      					new String[0]);
      			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
      					getActivity(), MResource.getIdByName(getActivity(), "layout",
								"zq_simple_dropdown_item_2line"), allUserName);
      			cardNumAuto.setAdapter(adapter);
      		}

      		@Override
      		public void afterTextChanged(Editable s) {
      			// Looks up the saved password for the exact text now in the account field. An
      			// account with no entry yields an empty string, which is handed to DES3_Decrypt as
      			// it is. This also runs when a popup item sets the text, which is how choosing an
      			// account fills in its password.
      			String threeDESPWD= sp.getString(cardNumAuto.getText().toString(), "");
      			mEditPwd.setText(ZQSDK_3DesKey.DES3_Decrypt(threeDESPWD));
      			cardNumAuto.setSelection(cardNumAuto.getText().toString().length());
      			mEditPwd.setSelection(mEditPwd.getText().toString().length());
      		}
      	});
		
		showId.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a fresh popup list of saved accounts on each tap, as wide as the account
				// field and 120 dp tall.
				allUser=new String[sp.getAll().size()];
		    	allUserName = sp.getAll().keySet().toArray(new String[0]);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
    					getActivity(), MResource.getIdByName(getActivity(), "layout",
    							"zq_simple_dropdown_item_1line"), allUserName);
                mListView = new ListView(getActivity());  
                mListView.setAdapter(adapter);  
                mListView.setItemsCanFocus(false);  
                mListView.setCacheColorHint(Color.TRANSPARENT);  
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mPopup = new PopupWindow(mListView,cardNumAuto.getWidth(), (int)(120 * scale));  
                mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));  
                mPopup.setFocusable(true);  
                mPopup.showAsDropDown(cardNumAuto);  
                mPopup.setOutsideTouchable(true);
                mListView.setOnItemClickListener(new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Setting the text fires the TextWatcher above, which fills the password
						// saved for this account.
						cardNumAuto.setText(allUserName[position]);
						cardNumAuto.clearFocus();
						mPopup.dismiss();
					}
				});
                mPopup.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						mPopup.dismiss();
					}
				});
			}
		});
		
		defaultVisitor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces this screen with the one-key phone fragment, passing on the same
				// context and callback.
				OneKeyPhoneFragment oneKeyPhoneFragment = new OneKeyPhoneFragment();
				oneKeyPhoneFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("OneKeyPhoneFragment",
						oneKeyPhoneFragment);

			}
		});

		defaultForget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The forgot-password fragment receives the current account text under the
				// "account" argument.
				LoginDialogForgetFragment forgetFragment = new LoginDialogForgetFragment();
				forgetFragment.setValues(getActivity(), mCallback);
				Bundle bundle=new Bundle();
		    	bundle.putString("account", cardNumAuto.getText().toString());
		    	forgetFragment.setArguments(bundle);
				LoginDialogDefault.showFragment("forgetFragment",
						forgetFragment);
			}
		});
		
		
		defaultLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ZqDebug.debug("测试", "==登录==");
				// Reads both fields into the static mUserName and mPassword before any checks run.
				mUserName = cardNumAuto.getText().toString();
				mPassword = mEditPwd.getText().toString();
				// When the typed account differs from the last login, the literal keys
				// "accountname" and "password" are removed from the saved-accounts file.
				if (!mUserName.equals(lastLoginAccount)) {
					sp.edit().remove("accountname").commit();
					sp.edit().remove("password").commit();
				}
					
				// Checks run in order: empty account, empty password, account format (an email or
				// RegisterCheck.isAccountNameUseful), then password format. Only input that passes
				// all four reaches the network. Each toast uses setMargin(0, 0.5f), a vertical
				// margin of half the container height.
				if ("".equals(mUserName) || mUserName.length()== 0) {
					Toast toast = Toast.makeText(getActivity(), "请输入通行证账号", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				} else {
					if ("".equals(mPassword) || mPassword.length() == 0) {
						// On an empty password, the account is still written to the saved-accounts
						// file with the encrypted empty password before the toast is shown.
						sp.edit().putString(mUserName, ZQSDK_3DesKey.DES3_encrypt(mPassword)).commit();
						
						Toast toast = Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
						
					} else {
						if (!RegisterCheck.isEmail(mUserName) && !RegisterCheck.isAccountNameUseful(mUserName)){
							
							Toast toast = Toast.makeText(getActivity(),"账号由4-32位字母,数字,下划线组成，首位为字母或数字,也支持邮箱格式", Toast.LENGTH_LONG);
							toast.setMargin(0, 0.5f);
							toast.show();
						
						} else {
							if (!RegisterCheck.isPwdUseful(mPassword)) {
								Toast toast = Toast.makeText(getActivity(),"密码由6-32位字母,数字,下划线组成，字母区分大小写",Toast.LENGTH_LONG);
								toast.setMargin(0, 0.5f);
								toast.show();
							} else {
								
								// The login progress dialog is shown before the request.
								// DoNetRequest.Login receives it together with autoLoginState,
								// mCallback and this fragment.
								atk = new AccessTokenKeeper(getActivity());
								cusProcessDialogLogin.show();
								DoNetRequest.Login(getActivity(),true, mUserName,
										mPassword, autoLoginState,
										cusProcessDialogLogin, mCallback,
										LoginDialogDefaultFrament.this);
							}
						}
					}
				}
			}
		});
		
		defaultQQLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				qqAuthorize();
			}
		});
		
		defaultWXLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new instance is discarded; only its constructor call with the activity runs
				// before APP_ID is read below.
				new WeChatConstants(getActivity());

				// There are three cases. A non-empty stored access token is checked with
				// /sns/auth. Otherwise, a non-empty refresh token is exchanged through
				// /sns/oauth2/refresh_token. In any other case, including no stored token at all,
				// a new SendAuth request is sent through api.
				api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
                api.registerApp(APP_ID);
                
                WeChatToken weChatToken = WeChatTokenKeeper.readAccessToken(mContext);
				if (weChatToken != null && !"".equals(weChatToken.getAccessToken())) {//AccessToken不为空
					String access_tokenString = weChatToken.getAccessToken();
					String openidString = weChatToken.getOpenid();
					RequestQueue mQueue = Volley.newRequestQueue(getActivity());
					// The API host comes from the "weixin.api.url" system property, with the
					// public WeChat API host as the default.
					final String url = System.getProperty("weixin.api.url", "https://api.weixin.qq.com") + "/sns/auth?access_token="
							+ access_tokenString + "&openid=" + openidString;
					@SuppressWarnings("null")
					JsonObjectRequest jor = new JsonObjectRequest(url, null,
							new Listener<JSONObject>() {//最后的成功返回Listener
		
								@Override
								public void onResponse(JSONObject response) {
									
									try {
										// An errcode of 0 means the stored token is still valid
										// and goes straight to the binding login. Any other code
										// starts a fresh authorization. A response without errcode
										// makes getInt throw, and the click then ends with only a
										// printed stack trace.
										int errcode = response.getInt("errcode");
										if (errcode == 0) {//AccessToken有效
											
											wxDoLogin(weChatToken);
											
										} else {//AccessToken无效
											SendAuth.Req  req = new SendAuth.Req();
											req.scope = SCOPE;
											req.state = STATE;
											
											api.sendReq(req);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
		
								}
							},new Response.ErrorListener(){
		
								@Override
								public void onErrorResponse(VolleyError error) {
									// Network failures of the token check only show a toast; no
									// dialog is open yet at this point.
									Toast.makeText(mContext,"网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
								}
								
								
							});
					
					mQueue.add(jor);
					mQueue.start();
				} else if (weChatToken != null && !"".equals(weChatToken.getRefreshToken())){//当AccessToken为空但是refreshToken不为空
					
					String refreshToken = weChatToken.getRefreshToken();
					RequestQueue mQueue = Volley.newRequestQueue(getActivity());
					final String url = System.getProperty("weixin.api.url", "https://api.weixin.qq.com") + "/sns/oauth2/refresh_token?appid="
							+ APP_ID + "&grant_type=refresh_token&refresh_token="+ refreshToken;
		
					JsonObjectRequest jor = new JsonObjectRequest(url, null,
							new Listener<JSONObject>() {//成功返回
		
								@Override
								public void onResponse(JSONObject response) {
									try {
										
										// All four fields must be present. If any one is missing,
										// the JSONException branch starts a fresh WeChat
										// authorization instead of logging in.
										String refresh_token = response.getString("refresh_token");
										String access_token = response.getString("access_token");
										String openid = response.getString("openid");
										// OAuth 2.0 gives expires_in in seconds; it is stored as
										// it is, and wxDoLogin converts it to minutes.
										long expires_time = response.getLong("expires_in");
										
										// The refreshed token is saved before logging in, so the
										// next click can take the /sns/auth path.
										WeChatToken refreshToken = new WeChatToken(openid, access_token, refresh_token, expires_time);
										WeChatTokenKeeper.writeAccessToken(getActivity(), refreshToken);
										
										wxDoLogin(refreshToken);
											
									} catch (JSONException e) {
										e.printStackTrace();
										SendAuth.Req  req = new SendAuth.Req();
										req.scope = SCOPE;
										req.state = STATE;
										
										api.sendReq(req);
									}
		
								}
							},new Response.ErrorListener(){
		
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(mContext,"网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
								}
								
								
							});
					mQueue.add(jor);
					mQueue.start();
					
				} else {//AccessToken为空并且refreshToken为空
					
					// With no usable token, the scope and state constants go into a SendAuth
					// request that the WeChat client handles.
					SendAuth.Req  req = new SendAuth.Req();
					req.scope = SCOPE;
					req.state = STATE;
					
					api.sendReq(req);
				}
			}
		});
		return view;
	}

	//微信授权登录
	public static void wxDoLogin(WeChatToken weChatToken) {
		atk = new AccessTokenKeeper(mContext);
		cusProcessDialogLogin.show();
        String access_token = weChatToken.getAccessToken();
        String openid = weChatToken.getOpenid();
        // Passed on as expires_time / 60 with integer division; for example, 7259 seconds becomes
        // "120".
        long expires_time = weChatToken.getExpiresTime();
        String promoteCode = ElneraSDK.getAdvertInfo(mContext);
        String gameId = ElneraSDK.getGameId(mContext);
        // The promotion product name is always sent as "0" on this path.
        String promoteproductName = "0";
        String url = HttpUtil.elneRa_PhoneThirdBinding(mContext, LoginDialogDefault.THIRDTYPE_WEIXIN,openid,
                access_token,String.valueOf(expires_time / 60),promoteCode,
                gameId,promoteproductName);

        HttpUtil.elneRa_DoGet(url, new RequestListener(){

            @Override
            public void onIOException(IOException e) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cusProcessDialogLogin.dismiss();
                        Toast.makeText(mContext, "网络异常，请检查网络后重试",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onError(ZQException e) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cusProcessDialogLogin.dismiss();
                        Toast.makeText(mContext, "网络异常，请检查网络后重试",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onComplete(final int networkStatus,final String response) {
                ZqDebug.debug("response",response);
                cusProcessDialogLogin.dismiss();
                if(networkStatus == 200){

                    // A null result from parsing counts as a failed login. Otherwise thirdType is
                    // set to WeChat, the user name is replaced by the openid, the callback gets
                    // the values held in Users, "thirdLogin" is saved as true, and the dialog
                    // closes.
                    Object result = HttpUtil.elneRa_AnalyticalThirdLoginData(
                            mContext, response);
                    if (result == null) {
                        Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG)
                                .show();
                        Users.setLoginResult(false);
                    } else {
                        LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_WEIXIN;
                        Users.setLogin_userName(openid);
                        mCallback.loginFinish(Users.getLogin_Result(),
                                Users.getLogin_id(),
                                Users.getLogin_userName(),
                                Users.getLogin_tocken());
                        spAutoLogin.edit().putBoolean("thirdLogin", true).commit();
                        LoginDialogDefault.closeLoginDialog();
                    }
                }else if(networkStatus == 416){
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Users.setLoginResult(false);
                            SendAuth.Req  req = new SendAuth.Req();
                            req.scope = SCOPE;
                            req.state = STATE;
                            api.sendReq(req);
                        }
                    });

                }else if (networkStatus == 417) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            atk.cleanAccessToken();
                            Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response)
                                    + "，请退出重新登陆", Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response),
                                    Toast.LENGTH_LONG).show();
                            Users.setLoginResult(false);
                        }
                    });
                }
            }

        });
		
	}

	//微信 code 换取 access_token
	public static void wxDoLogin(String code) {
		cusProcessDialogProcess.show();
		RequestQueue mQueue = Volley.newRequestQueue(mContext);
		String url = System.getProperty("weixin.api.url", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid="
				+ APP_ID + "&secret="
				+ APP_SECRET + "&code=" + code
				+ "&grant_type=authorization_code";

		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ZqDebug.debug("Volley", "access_token response received");
						atk = new AccessTokenKeeper(mContext);
						// The defaults are used only when all four fields parse; any missing field
						// returns early from the catch block.
						String openid = "";
						String access_token = "";
						String refresh_token = "";
						long expires_time=0;

						try {
							openid = response.getString("openid");
							access_token = response.getString("access_token");
							refresh_token = response.getString("refresh_token");
							expires_time = response.getLong("expires_in");
						} catch (JSONException e) {
							e.printStackTrace();
							cusProcessDialogProcess.dismiss();
							SendAuth.Req  req = new SendAuth.Req();
							req.scope = SCOPE;
							req.state = STATE;
							api.sendReq(req);
							return;
						}
						
						WeChatToken weChatToken = new WeChatToken(openid, access_token, refresh_token,
								expires_time);
						// The tokens are saved before the login call, so later clicks can reuse or
						// refresh them.
						WeChatTokenKeeper.writeAccessToken(mContext, weChatToken);
						cusProcessDialogProcess.dismiss();
						wxDoLogin(weChatToken);
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Volley", "网络异常...");
						cusProcessDialogProcess.dismiss();
						Toast.makeText(mContext, "网络异常，请稍后重试...",
								Toast.LENGTH_SHORT).show();
					}

				});

		mQueue.add(jor);
		mQueue.start();
	}

	/**
	 * Forwards activity results to the QQ and Weibo SDK handlers, each only when it has been
	 * created, so that their listeners receive the authorization outcome.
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
	 * Dismisses each progress dialog before the fragment is destroyed so that none stays attached
	 * to the window.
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

	
	/**
	 * 生成指定位的随机数密码
	 */
	private String genRandomNum(int pwd_len) {
		final int maxNum = 36;
		int i; // 生成的随机数
		int count = 0; // 生成的密码的长度
		char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		// 密码的字符串形式
		StringBuffer pwd = new StringBuffer("");
		Random r = new SecureRandom();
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

	/**
	 * Handles a registration result. Status 200 records the registration, then after 5000 ms logs
	 * in with regUserName and regUserPwd and acts on that login's status. Any other status records
	 * failure, shows the login view again and shows the server's error message.
	 */
	private void updateUi(final int status, final  String response,
			final Context context) {
		ZqDebug.debug("======updateUi_sttus", status + "");
		ZqDebug.debug("======updateUi_response", response);
		final Activity ac = getActivity();
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ZqDebug.debug("status", status + "");
				if (status == 200) {
					ElneraSDK.reg_Result = true;
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);
					// new Handler() is created inside runOnUiThread, so it binds to the main
					// looper and the delayed login starts from the UI thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							String loginURL = HttpUtil.elneRa_GetLoginURL(
									ac, regUserName, regUserPwd, ElneraSDK
											.getAdvertInfo(ac));
							HttpUtil.elneRa_DoGet(loginURL,
									new RequestListener() {

										@Override
										public void onIOException(IOException e) {
											// I/O failures are handled exactly like other request
											// errors.
											onError(new ZQException(e));
										}

										@Override
										public void onError(ZQException e) {
											// When the "switch" flag is set, the outcome of this
											// login is ignored and the flag is removed, so it
											// suppresses only one response.
											boolean ifSwitch = spAutoLogin.getBoolean("switch", false);
											if(ifSwitch){
												spAutoLogin.edit().remove("switch").commit();
											}else{
												ac.runOnUiThread(new Runnable() {
	
													@Override
													public void run() {
														autoLoginDialog.dismiss();
														loginDialog.setVisibility(View.VISIBLE);
														Toast.makeText(context,"网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
													}
												});
											}
										}

										@Override
										public void onComplete(final int status,
												final String response) {
											ZqDebug.debug("==登录网络回调==", response);
											ZqDebug.debug("networkStatus", status+"");
											
											boolean ifSwitch = spAutoLogin.getBoolean("switch", false);
											if(ifSwitch){
												spAutoLogin.edit().remove("switch").commit();
											}else{
											// Status 200 finishes the login, 417 clears the token
											// and asks for a fresh login, 406 opens the activation
											// screen, and any other status removes the account
											// from the saved-accounts file and shows the server
											// message.
											if (status == 200) {
												
												LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_ZQB;
												autoLoginDialog.dismiss();
												// 解析返回的Json格式的数据
												HttpUtil.elneRa_AnalyticalLoginData(response, ac);
												ac.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Users.setLoginResult(true);
														// The registered account, its encrypted password and
														// the new token go into both visitorLogin and
														// autoLoginInfo, and "thirdLogin" is reset to false.
														Editor editor = visitorLogin.edit();
														editor.putBoolean("state", true);
														editor.putString("name",regUserName);
														editor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
														editor.putString("token",Users.getLogin_tocken());
														editor.commit();
														
														Editor autoEditor = spAutoLogin.edit();
														autoEditor.putBoolean("thirdLogin",false);
														autoEditor.putBoolean("state",true);
														autoEditor.putString("name",regUserName);
														autoEditor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
														autoEditor.putString("token",Users.getLogin_tocken());
														autoEditor.commit();
														ElneraSDK.adverManager(regUserName,context,"login");
														ElneraSDK.adverManager(regUserName, getActivity(), "login");

														String authflag = Users.getAuthflag();
														String authresult = Users.getAuthresult();
														int isFillIdCard = Users.getIsFillIdCard();
														Log.e("判断是否需要身份验证", "authflag:"+authflag+"authresult:"+authresult
														+"isFillIdCard:"+isFillIdCard);
														//是否满足走认证流程
														if("1".equals(authflag)){
															if("4".equals(authresult)){
																if(isFillIdCard == 1){//验证弹窗
																	Log.e("error","打开认证界面");
																	UserBindActivity.startMe(mContext);
																}
															}else if("2".equals(authresult)){
																UserBindActivity.startMe(mContext);
															}
														}
														// 进入游戏
														LoginDialogDefault.closeLoginDialog();
														if(!"0".equals(Users.getLoginflag())){
															mCallback.loginFinish(Users.getLogin_Result(),
																	Users.getLogin_id(),Users.getLogin_userName(),
																	Users.getLogin_tocken());
														}

													}
												});
											} else if (status == 417) {
												ac.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														atk.cleanAccessToken();
														autoLoginDialog.dismiss();
														loginDialog.setVisibility(View.VISIBLE);
														Users.setLoginResult(false);
														sp.edit().remove(regUserName).commit();
														Toast.makeText(context, HttpUtil.getHttpErrorMsg(response)
																+ "，请退出重新登陆", Toast.LENGTH_LONG).show();
													}
												});

											} else if (status == 406) {
												// Saves the pending account with "mark" false, so
												// the next onCreateView pre-fills from lastLoginInfo
												// instead of the file.
												Editor editor = splastLoginInfo.edit();
												editor.putString("name",regUserName);
												editor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
												editor.putBoolean("mark",false);
												editor.commit();
												
												autoLoginDialog.dismiss();
												LoginDialogActivateFragment activate = new LoginDialogActivateFragment();
												Bundle bundle = new Bundle();
												bundle.putString("regUserName", regUserName);
												bundle.putString("regUserPwd", regUserPwd);
												// fromwhere 2 tells the activation fragment that it
												// was opened from the post-registration login.
												bundle.putInt("fromwhere", 2);
												activate.setArguments(bundle);
												activate.setValues(mContext, mCallback);
												LoginDialogDefault.showFragment("activateFragment", activate);
											} else {
												ac.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														autoLoginDialog.dismiss();
														loginDialog.setVisibility(View.VISIBLE);
														sp.edit().remove(regUserName).commit();
														Toast.makeText(context,HttpUtil.getHttpErrorMsg(response),
																Toast.LENGTH_LONG).show();
													}
												});
											}
											}
											
										}
									});
							// Runs once elneRa_DoGet has returned, without waiting for the login
							// outcome.
							ElneraSDK.adverManager(regUserName,context,"register");
						}
					}, 5000);
				} else {
					ElneraSDK.reg_Result = false;
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            autoLoginDialog.dismiss();
                            loginDialog.setVisibility(View.VISIBLE);
                            Toast.makeText(context,HttpUtil.getHttpErrorMsg(response),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
				}

			}
		});
	}

	/**
	 * QQ登录回调监听器类
	 */
	private class UiListener implements IUiListener {

		/**
		 * Cancelling shows a fresh default fragment in place of this one, which also resets the
		 * static views and dialogs.
		 */
		@Override
		public void onCancel() {
			LoginDialogDefaultFrament loginDialogDefaultFrament = new LoginDialogDefaultFrament();
			loginDialogDefaultFrament.setValues(getActivity(), mCallback);
			LoginDialogDefault.showFragment("defaultFragment",loginDialogDefaultFrament);
			Toast.makeText(getActivity(), "授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object result) {
			// Authorization has filled in mTencent's session, so the login can go straight to the
			// binding request.
			qqDoLogin(mTencent);
			Toast.makeText(getActivity(), "授权成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(getActivity(),
					"Auth exception : " + e.errorMessage, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * QQ授权：会话有效直接登录，否则请求授权
	 */
	private void qqAuthorize() {
        // A valid existing session skips authorization. Otherwise the QQ_APP_ID and QQ_SCOPE
        // values from thirdlogin.properties create a new Tencent instance, and its login reports
        // to UiListener.
        if (mTencent != null && mTencent.isSessionValid()){
            qqDoLogin(mTencent);
        }else{
            Properties p = PropertiesUtil.getProperties(getActivity(),"thirdlogin.properties");
            String QQAPPID = p.getProperty("QQ_APP_ID");
            String QQSCOPE = p.getProperty("QQ_SCOPE");
            mTencent = Tencent.createInstance(QQAPPID, getActivity());
            mTencent.login(getActivity(), QQSCOPE, new UiListener());
        }
	}

	/**
	 * Sends the QQ openid, access token and expiry to the third-party binding URL and handles the
	 * reply like the WeChat path. Unlike WeChat, the expiry is sent without conversion.
	 */
	private void qqDoLogin(Tencent tencent) {
		atk = new AccessTokenKeeper(getActivity());
        String uid = tencent.getOpenId();
        String expires_time = String.valueOf(tencent.getExpiresIn());
        String accessToken = tencent.getAccessToken();
        String promoteCode = ElneraSDK.getAdvertInfo(getActivity());
        String gameId = ElneraSDK.getGameId(getActivity());
        String promoteproductName = "0";
        cusProcessDialogLogin.show();
        String url = HttpUtil.elneRa_PhoneThirdBinding(getActivity(),
                LoginDialogDefault.THIRDTYPE_QQ,uid,accessToken,expires_time,promoteCode,gameId,promoteproductName);
        
        HttpUtil.elneRa_DoGet(url, new RequestListener() {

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
                ZqDebug.debug("QQ SSO", networkStatus+","+response);
                cusProcessDialogLogin.dismiss();
                if(networkStatus== 200){

                    Object result = HttpUtil.elneRa_AnalyticalThirdLoginData(getActivity(), response);
                    if (result == null) {
                        Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_LONG).show();
                        Users.setLoginResult(false);
                    } else {
                        // On success thirdType is set to QQ and the user name is replaced by the
                        // openid before the callback runs.
                        LoginDialogDefault.thirdType = LoginDialogDefault.THIRDTYPE_QQ;
                        Users.setLogin_userName(uid);
                        mCallback.loginFinish(Users.getLogin_Result(),
                                Users.getLogin_id(),
                                Users.getLogin_userName(),
                                Users.getLogin_tocken());
                        spAutoLogin.edit().putBoolean("thirdLogin", true).commit();
                        LoginDialogDefault.closeLoginDialog();
                    }
                }else if(networkStatus==416){
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Status 416 logs out of QQ and calls qqAuthorize again, so
                            // authorization starts over.
                            Users.setLoginResult(false);
                            mTencent.logout(getActivity());
                            qqAuthorize();
                        }
                    });
                }else if(networkStatus==417){
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Status 417 clears the token held by atk and asks the user to exit
                            // and log in again.
                            atk.cleanAccessToken();
                            Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response)
                                    + "，请退出重新登陆", Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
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
