/*
 * Fragment that shows a WebView for a URL held in a static field, which geturl or startMe must set
 * before the view is created. JavaScript, wide viewport, overview mode and zoom are enabled.
 * Downloads are handed to the system as ACTION_VIEW intents. The back and close buttons do the
 * same thing: they swap the login dialog to SyLoginDialogDefaultFrament with the context and
 * callback from setValues, then step the WebView back one page. Because gameUrl, mContext and
 * mCallback are static, every instance shares them and the last write wins.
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

public class OfiicialWebViewFragment extends Fragment {
	private static boolean CBStatus = true;
	/**
	 * Static although written by the instance method setValues, so every instance of this fragment
	 * sees the latest context.
	 */
	private static Context mContext;
	private Context context;
	private AccessTokenKeeper atk;
	private static ElneraSDKInterface mCallback;
	public static ElneraSDKInterface _callback; 
	private SharedPreferences sp;
	private SharedPreferences lastLoginInfo;
	private WebView gameWebView;
	CusProcessDialog cusProcessDialog;
	private CusProcessDialog cusProcessDialogLogin,
			cusProcessDialogReg;
	private ImageView webview_back, goBack, close;
	/**
	 * Read only in onCreateView, so a URL set after the view exists has no effect on that view.
	 */
	private static String gameUrl;

	public void setValues(Context context, ElneraSDKInterface callback) {
		mContext = context;
		mCallback = callback;
	}

	public OfiicialWebViewFragment() {
	}

	/**
	 * gameUrl is set before the launch. The callback goes to the public _callback field, not
	 * mCallback, so this fragment's buttons keep using whatever setValues stored.
	 */
	public static void startMe(Context context, String url,
			ElneraSDKInterface callback) {
		gameUrl = url;
		Intent intent = new Intent(context, WebViewActivity.class);
		context.startActivity(intent);
		_callback = callback;
	}
	
	public static void geturl(String url){
		gameUrl = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(MResource.getIdByName(getActivity(),
				"layout", "zq_webview_activity"), null);
		goBack = (ImageView) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "webview_back"));
		close = (ImageView) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "webview_close"));

		gameWebView = (WebView) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "gameWebView"));
		// Loads whatever gameUrl currently holds.
		gameWebView.loadUrl(gameUrl);
		WebSettings webSetting = gameWebView.getSettings();
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		webSetting.setJavaScriptEnabled(true);
		// 设置自适应屏幕，两者合用
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSetting.setSupportZoom(true); // 支持缩放
		// Returning false lets the WebView load each link itself instead of passing it to another
		// app.
		gameWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		// Any download link opens in whichever app handles ACTION_VIEW for that URL; startActivity
		// throws ActivityNotFoundException if no app matches.
		gameWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				ZqDebug.debug("======setDownloadListener", url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		goBack.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				ElneraSDK.getloginType(mContext);
				SyLoginDialogDefaultFrament syFragment = new SyLoginDialogDefaultFrament();
				syFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("syLoginDialogDefaultFrament",
						syFragment);
				// Runs after the fragment swap is requested and moves the WebView back one history
				// entry, if there is one.
				gameWebView.goBack();
			}
		});

		// Same steps as the back button.
		close.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				ElneraSDK.getloginType(mContext);
				SyLoginDialogDefaultFrament syFragment = new SyLoginDialogDefaultFrament();
				syFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("syLoginDialogDefaultFrament",
						syFragment);
				gameWebView.goBack();
			}
		});

		return view;
	}

	/**
	 * Chooses the focused or plain button drawable by name. An id is applied only when it is
	 * greater than zero, so a lookup that yields 0 leaves the background unchanged. Any exception
	 * is printed and swallowed.
	 */
	private void showButtonEnable(Button btn, boolean enable) {
		int resid;
		try {
			if (enable) {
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
