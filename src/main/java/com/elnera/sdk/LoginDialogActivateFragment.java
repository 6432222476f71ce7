/*
 * Handles the step after registration where the user enters an activation code. On confirm it
 * sends the code, and on HTTP 200 it logs in with the registered name and password, saves the
 * login data to several preference files and reports through the callback. The fragment needs
 * arguments holding regUserName, regUserPwd and fromwhere, and setValues must supply the context
 * and callback before the buttons are used. Alongside this it fetches a list of page links, and
 * one entry can reveal a link for getting a code. The network handlers post UI work through
 * runOnUiThread, so they are written to run off the main thread.
 */
package com.elnera.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginDialogActivateFragment extends Fragment {
	
	private Button activateBack;
	private Button activateOK;
	private EditText activateCode;
	/**
	 * Static flag that decides whether a successful login is stored for automatic login; it starts
	 * as true.
	 */
	static private boolean  CBStatus=true;
	private CusProcessDialog cusProcessDialogLogin;
	private CusProcessDialog cusProcessDialogConfirm;
	private Context mContext;
	private ElneraSDKInterface mCallback;
	private String regUserName, regUserPwd;
	private AccessTokenKeeper atk;
	private SharedPreferences sp;
	private SharedPreferences lastLoginInfo;
	/**
	 * Read from the arguments; the value 2 sends the user on to the bind fragment after login.
	 */
	private int fromwhere;
	private TextView actCodeGet;
	/**
	 * Page links filled in by the view-URL request; the field is null until that request reports
	 * back. Index 3 is the link for getting an activation code.
	 */
	protected String[] needUrl ;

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
    	View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "zq_login_dialog_activate_fragment"), null); 
    	
    	// getArguments must not be null here; a missing key yields a null string, or 0 for
    	// fromwhere.
    	Bundle bundle = getArguments();
    	regUserName = bundle.getString("regUserName");
    	regUserPwd = bundle.getString("regUserPwd");
    	fromwhere = bundle.getInt("fromwhere");
    	
    	activateBack = (Button)view.findViewById(MResource.getIdByName(getActivity(), "id", "activateBack"));
    	activateOK = (Button)view.findViewById(MResource.getIdByName(getActivity(), "id", "activateOK"));
    	actCodeGet = (TextView)view.findViewById(MResource.getIdByName(getActivity(), "id", "act_code_get"));
    	activateCode = (EditText)view.findViewById(MResource.getIdByName(getActivity(), "id", "activateCode"));
    	atk = new AccessTokenKeeper(getActivity());
    	// Both progress dialogs are non-cancelable: one shows while the code is checked, the other
    	// while the follow-up login runs.
    	cusProcessDialogConfirm= new CusProcessDialog(getActivity(), "正在验证...",false);
    	cusProcessDialogLogin =new CusProcessDialog(getActivity(), "验证成功，正在登录...",false);
    	// passwordFile keeps an encrypted password for each user name, while lastLoginInfo is
    	// rewritten to hold only the latest account.
    	sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    	lastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
    	
    	//获取页面链接，失败时使用默认链接
    			String urlOpt=HttpUtil.elneRa_GetViewUrl(ElneraSDK.iGameMark, "0");
    			// Requests the view links for ElneraSDK.iGameMark with parameter "0"; the handlers
    			// below cover I/O failure, other errors and completion.
    			HttpUtil.elneRa_DoGet(urlOpt,new RequestListener() {					
    				@Override
    				public void onIOException(IOException e) {
    					// Both failure handlers install a five-entry fallback list with entries 2
    					// and 4 set and the rest, entry 3 included, left null.
    					needUrl=new String[5];
    					for(int i=0;i<5;i++){
    					    needUrl[i]=null;
    						needUrl[2]="http://www.game-portal.example/";
    						needUrl[4]="http://bbs.game-portal.example/forum-672-1.html";
    					}
    					
    				}
    				
    				@Override
    				public void onError(ZQException e) {
    					ZqDebug.debug("======onError",e+"");
    					needUrl=new String[5];
    					for(int i=0;i<5;i++){
    					    needUrl[i]=null;
    						needUrl[2]="http://www.game-portal.example/";
    						needUrl[4]="http://bbs.game-portal.example/forum-672-1.html";
    					}
    					
    				}

    				@Override
    				public void onComplete(int networkStatus, String response) {
    					if(networkStatus==200){
    						Log.e("error", "捕捉到数据");	
    					// Only a 200 response is parsed, and the logging loop reads five entries
    					// of the parsed array.
    					needUrl= HttpUtil.elneRa_AnalyticalViewUrl(response);
    					ZqDebug.debug("needurl", ""+needUrl);
    					for(int i=0;i<5;i++){
    					Log.e("error", "捕捉到数据"+needUrl[i]);
    					}
    					// The code link becomes visible only when entry 3 is non-empty, and the
    					// change is posted to the UI thread.
    					if(!TextUtils.isEmpty(needUrl[3])){
    						getActivity().runOnUiThread(new Runnable() {
    							@Override
    							public void run() {
    								actCodeGet.setVisibility(View.VISIBLE);
    							}
    						});
    					    }
    					
    					 
    					}
    					ZqDebug.debug("onComplete_networkStatus", ""+networkStatus);
    				}
    				
    			});
    	    	
    	    	actCodeGet.setOnClickListener(new View.OnClickListener() {
    				 
    				@Override
    				public void onClick(View v) {
    					// Opens whatever needUrl holds at index 3 through ElneraSDK.openUrl,
    					// passing the shared callback.
    					ElneraSDK.openUrl(mContext, needUrl[3], mCallback);
    				}
    			});
    	    	
    	    	
    	
    	
    	activateBack.setOnClickListener(new View.OnClickListener() {									
			@Override
			public void onClick(View v) {
				// Going back counts as a failed login: the result flag is cleared, the callback
				// gets the current Users values, and the whole login dialog closes.
				Users.setLoginResult(false);
				mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(), Users.getLogin_tocken());
				LoginDialogDefault.closeLoginDialog();
			}
		});
    	
    	activateOK.setOnClickListener(new View.OnClickListener() {									  	
			@Override
			
			public void onClick(View v) {
				final String actCode = activateCode.getText().toString(); 
				// An empty code only shows a toast, and no request is sent.
				if(null == actCode || "".equals(actCode)){
					Toast.makeText(getActivity(), "请输入激活码", Toast.LENGTH_LONG).show();
				}else{
					cusProcessDialogConfirm.show();
					// The activation URL is built from the registered name, the typed code and the
					// advert info.
					HttpUtil.elneRa_DoGet(HttpUtil.phoneActivateCode(getActivity(), regUserName, actCode,ElneraSDK.getAdvertInfo(getActivity())), new RequestListener() {
						
						@Override
						public void onIOException(IOException e) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									cusProcessDialogConfirm.dismiss();
									Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
								}
							});
						}
						
						@Override
						public void onError(ZQException e) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									cusProcessDialogConfirm.dismiss();
									Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
								}
							});
						}
						
						@Override
						public void onComplete(int networkStatus, final String response) {
							ZqDebug.debug("==激活回调==", response);
							ZqDebug.debug("networkStatus", networkStatus+"");
							cusProcessDialogConfirm.dismiss();
							// 200 means the code was accepted and starts a login. 401 means a
							// wrong code. Any other status shows the message getHttpErrorMsg takes
							// from the response.
							if(networkStatus == 200){
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cusProcessDialogLogin.show();
										// The login reuses the name and password from the
										// arguments, so the user types nothing more.
										HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(getActivity(), regUserName, regUserPwd,ElneraSDK.getAdvertInfo(getActivity())), new RequestListener() {
											
											@Override
											public void onIOException(IOException e) {
												// I/O failures are wrapped in a ZQException and
												// handled the same way as other errors.
												onError(new ZQException(e));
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
											public void onComplete(int networkStatus, final String response) {
												if(networkStatus == 200){
													// Parsing fills the static Users state that the
													// token, auth flags and callback values below are
													// read from, so it runs before the UI block is
													// posted.
													HttpUtil.elneRa_AnalyticalLoginData(response, getActivity());
													getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															cusProcessDialogLogin.dismiss();
															Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_LONG).show();
															LoginDialogDefault.closeLoginDialog();
															SharedPreferences splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
															//保存用户名和密码
															SharedPreferences.Editor lastEditor=splastLoginInfo.edit();
															// lastLoginInfo is cleared first so it holds only
															// this account, with the password encrypted by
															// DES3_encrypt and mark set to false; passwordFile
															// then adds or overwrites the entry for this user
															// name.
															lastEditor.clear();
															lastEditor.putString("name", regUserName);
															lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
															lastEditor.putBoolean("mark", false);
															lastEditor.commit();
															//保存用户名和密码
															sp.edit().putString(regUserName, ZQSDK_3DesKey.DES3_encrypt(regUserPwd)).commit();
															//保存用户登录状态，用于自动登录判断
															SharedPreferences autoLogin=getActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
															// With CBStatus true, the name, encrypted password
															// and parsed token are stored with state true for
															// automatic login. Otherwise state is false and
															// those fields are emptied. thirdLogin is false
															// either way.
															if(CBStatus==true){
																SharedPreferences.Editor autoLoginEditor=autoLogin.edit();
																autoLoginEditor.putBoolean("state", true);
																autoLoginEditor.putBoolean("thirdLogin", false);
																autoLoginEditor.putString("name", regUserName);
																autoLoginEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
																autoLoginEditor.putString("token", Users.getLogin_tocken());
																autoLoginEditor.commit();
															}else{
																SharedPreferences.Editor autoLoginEditor=autoLogin.edit();
																autoLoginEditor.putBoolean("state", false);
																autoLoginEditor.putBoolean("thirdLogin", false);
																autoLoginEditor.putString("name", "");
																autoLoginEditor.putString("password", "");
																autoLoginEditor.putString("token", "");
																autoLoginEditor.commit();
															}
															
															
															//存储最后登陆时间
															SharedPreferences spLoginInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
															// The pattern yields yyyy-MM-dd%20HH:mm:ss followed
															// by a weekday. substring(0, 21) keeps the
															// 10-character date, the 3-character %20 and the
															// 8-character time, dropping the weekday. URL
															// decoding then turns %20 into a space, leaving a
															// 19-character yyyy-MM-dd HH:mm:ss string.
															SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss E");
															String optTime=dateFormat.format(new Date()).substring(0, 21);
															 String time = null;  
												              try {  
												            	  time = URLDecoder.decode(optTime,"UTF-8");
												            	  ZqDebug.debug("==time=Decode==", time);
												              } catch (Exception e) {  
												                   // If decoding throws, the stored time is the literal
												                   // string error.
												                   time = "error";  
												                  e.printStackTrace();
												              }
												              SharedPreferences.Editor loginInfoEditor = spLoginInfo.edit(); 
												              // loginInfo maps each user name to its last login
												              // time, and these keys are the accounts the account
												              // fragment lists.
												              loginInfoEditor.putString(regUserName, time);
												              loginInfoEditor.commit();
															//保存用户信息
															SharedPreferences UserInfo =getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);  
															SharedPreferences.Editor UserInfoEditor = UserInfo.edit();  
															// UserInfo is reset to this account: nickname is the
															// user name and headpic is empty.
															UserInfoEditor.clear();
															UserInfoEditor.putString("nickname", regUserName);//用户名
															UserInfoEditor.putString("headpic", "");//头像url	
															UserInfoEditor.commit(); 
															
															
															//fromwhere为2时，跳转到绑定页面
															if (fromwhere==2) {
																// Only when fromwhere is 2: after a 10 ms delay the
																// login progress dialog is dismissed and the bind
																// fragment is shown with the account name and the
																// parsed token.
																Handler handler=new Handler();
																handler.postDelayed(new Runnable() {															
																@Override
																public void run() {
																	cusProcessDialogLogin.dismiss();
																	LoginDialogBindFragment bindFragment =new LoginDialogBindFragment();
															    	bindFragment.setValues(mContext, mCallback);
															    	Bundle data = new Bundle();
															    	data.putString("account", regUserName);
															    	data.putString("token", Users.getLogin_tocken());
															    	bindFragment.setArguments(data);
															    	LoginDialogDefault.showFragment("bindFragment", bindFragment);
																	
																}}, 10);
																
															  }
															String authflag = Users.getAuthflag();
															String authresult = Users.getAuthresult();
															int isFillIdCard = Users.getIsFillIdCard();
															Log.e("判断是否需要身份验证", "authflag:"+authflag+"authresult:"+authresult+"isFillIdCard:"+isFillIdCard);
															/**
															 * 实名认证入口
															 */
															if("1".equals(authflag)){
																// The verification screen opens when authflag is "1"
																// and either authresult is "2", or authresult is "4"
																// and isFillIdCard is 1; every other combination
																// skips it.
																if("4".equals(authresult)){
																if(isFillIdCard == 1){
																	Log.e("error", "打开认证界面");
																	UserBindActivity.startMe(mContext);
																	}
																}else if("2".equals(authresult)){
																	UserBindActivity.startMe(mContext);
																}
															}
															// The callback hears about this login only when
															// loginflag is not "0"; with "0" nothing is reported
															// here.
															if ("0".equals(Users.getLoginflag())) {
																
															}else {
																mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(), Users.getLogin_tocken());
															}
														}
													});
												}else{
													getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															// A non-200 login response closes the progress
															// dialog and shows the message HttpUtil derives from
															// the body.
															cusProcessDialogLogin.dismiss();
															Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
														}
													});
												}
											}
										});
									}
								});
							}else if(networkStatus == 401){
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cusProcessDialogConfirm.dismiss();
										// A 401 from the activation request means the code was
										// rejected, so the user can correct it and confirm again.
										Toast.makeText(getActivity(), "激活码错误，请核实后重试", Toast.LENGTH_LONG).show();									
									}
								});
							}else{
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cusProcessDialogConfirm.dismiss();
										Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response),Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					});
				}
			}
		});
    	
    	return view;  
    
    }
}
