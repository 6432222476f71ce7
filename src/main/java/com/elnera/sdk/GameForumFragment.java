/*
 * Shows a forum page in a WebView whose back and close images both bring the SDK login dialog back
 * through LoginDialogDefault.showFragment. The fragment reads its state from static fields:
 * gameUrl from startMe or geturl, and mContext and mCallback from setValues, which has to run
 * before either button is clicked. startMe itself does not show this fragment; it starts
 * WebViewActivity with the URL as the "url" extra and records the URL and callback.
 */
package com.elnera.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;

public class GameForumFragment extends Fragment {

	private WebView gameWebView;
	private ImageView goBack;
	private static Context mContext;
    private static ElneraSDKInterface mCallback;
	private SharedPreferences lastLoginInfo;
	private static String gameUrl;

	private static boolean CBStatus = true;
	private CusProcessDialog cusProcessDialogLogin, cusProcessDialogReg;
	private SharedPreferences preferences;
	private Context context;
	private AccessTokenKeeper accessTokenKeeper;
	public static ElneraSDKInterface _callback;
	private ImageView webview_back;
	private ImageView close;
	CusProcessDialog cusProcessDialog;

	/**
	 * Although written through this, both fields are static, so the latest call applies to every
	 * instance.
	 */
	public void setValues(Context con, ElneraSDKInterface callback) {
		this.mContext = con;
		this.mCallback = callback;
	}

	/**
	 * _callback is assigned after startActivity returns, which is still before the new activity's
	 * lifecycle callbacks run on the main thread.
	 */
	public static void startMe(final Context context,String bbsUrl,
			ElneraSDKInterface elneraSDKInterface) {
		gameUrl=bbsUrl;
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", bbsUrl);
		context.startActivity(intent);	
		_callback=elneraSDKInterface;
	}

	/**
	 * Replaces the URL the next created view loads; views that already exist are not reloaded.
	 */
	public static void geturl(String url){
		gameUrl=url;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, so the layout's root layout parameters are not
		// applied from the container.
		View view = inflater.inflate(MResource.getIdByName(getActivity(),
				"layout", "zq_webview_activity"), null);


		goBack = (ImageView) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "webview_back"));
		close = (ImageView) view.findViewById(MResource.getIdByName(getActivity(),
				"id", "webview_close"));
		// The layout is looked up by name through MResource, so renamed ids resolve to a missing
		// view here.
		gameWebView = (WebView) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "gameWebView"));

		/*
		 * 加载的URL地址
		 */
		gameWebView.loadUrl(gameUrl);
		
		WebSettings webSetting = gameWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSupportZoom(true);
		
		
		gameWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load clicked links itself, keeping them inside
				// this view.
				return false;
			}

		});
		gameWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The download is handed to whatever app handles ACTION_VIEW for its URL.
				ZqDebug.debug("======setDownloadListener",url);
				Uri uri = Uri.parse(url);  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent);  
			}
		});
		
		/*
		 * 返回
		 */
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the back image refreshes the login type first; the close image skips this
				// call and otherwise behaves the same.
				ElneraSDK.getloginType(mContext);
				SyLoginDialogDefaultFrament syLoginDialogDefaultFrament = new SyLoginDialogDefaultFrament();
				syLoginDialogDefaultFrament.setValues(mContext,mCallback);
				// A fresh login fragment is built on each click from the static context and
				// callback set by setValues.
				LoginDialogDefault.showFragment("syLoginDialogDefaultFrament", syLoginDialogDefaultFrament);		
				//返回
				gameWebView.goBack();
			}
		});
		
		/*
		 * 关闭
		 */
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SyLoginDialogDefaultFrament syLoginDialogDefaultFrament = new SyLoginDialogDefaultFrament();
				syLoginDialogDefaultFrament.setValues(mContext,mCallback);
				LoginDialogDefault.showFragment("syLoginDialogDefaultFrament", syLoginDialogDefaultFrament);		
				//返回
				gameWebView.goBack();
			}
		});

		return view;
	}

	/**
	 * Switches a button between the focused and normal login drawables; the background is set only
	 * when the name lookup yields a positive id, and any exception is printed and swallowed.
	 */
	private void showButtonEnable(final Button btn, boolean enabled) {
		try {
			int resid;
			if (enabled) {
				resid = MResource.getIdByName(getActivity(), "drawable",
						"zq_login_dialog_btn_focus");
			} else {
				resid = MResource.getIdByName(getActivity(), "drawable",
						"zq_login_dialog_btn");
			}

			if (resid > 0) {
				btn.setBackgroundResource(resid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
