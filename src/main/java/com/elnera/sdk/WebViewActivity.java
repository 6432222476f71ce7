/*
 * Shows the URL given to startMe in a full-screen WebView, with a loading dialog that stays up
 * until a page finishes. Orientation follows ElneraSDK.sStatus. Every link loads inside the same
 * view, and downloads are passed to an ACTION_VIEW intent. The back and close buttons and the
 * system back key all behave the same way: they step back through history, or, when there is none,
 * they call the static callback's webviewFinish and finish.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.util.CusProcessDialog;

public class WebViewActivity extends Activity {

	private WebView gameWebView;
	private ImageView goBack;
	private ImageView goClose;

	CusProcessDialog cusProcessDialog;
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown before the first load. It is dismissed in onPageFinished, in
		// onDestroy, or by the handler's timeout message.
		cusProcessDialog=new CusProcessDialog(WebViewActivity.this, "加载中...", true);
		// A value of 1 forces sensor portrait and 2 sensor landscape. Any other value keeps the
		// default orientation.
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if(ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		setContentView(MResource.getIdByName(getApplication(), "layout", "zq_webview_activity"));

		goBack = (ImageView)findViewById(MResource.getIdByName(getApplication(), "id", "webview_back"));
		gameWebView = (WebView)findViewById(MResource.getIdByName(getApplication(), "id", "gameWebView"));
		goClose = (ImageView)findViewById(MResource.getIdByName(getApplication(), "id", "webview_close"));



		WebSettings webSetting = gameWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSupportZoom(true);

		cusProcessDialog.show();

		gameWebView.setWebViewClient(new WebViewClient()  {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs for every page that finishes, including later navigations, so the
				// dialog is dismissed each time.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cusProcessDialog.dismiss();
					}
				});


			}
		});
		// Downloads are not handled here. The URL is passed to whichever app handles ACTION_VIEW, if any.
		gameWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				ZqDebug.debug("======setDownloadListener",url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}

			}
		});
		// The address startMe put in the intent, which the system keeps when it recreates this activity.
		gameWebView.loadUrl(getIntent().getStringExtra("url"));


		//上一页
		goBack.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While history exists, the button only steps back. The callback fires only when
				// leaving from the first page.
				if(gameWebView.canGoBack()){
					gameWebView.goBack();
				}else{
					if(_callback != null){
						_callback.webviewFinish();
					}
					finish();
				}
			}
		});

		//关闭
		goClose.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The close button has the same history-first behaviour as the back button.
				if(gameWebView.canGoBack()){
					gameWebView.goBack();
				}else{
					if(_callback != null){
						_callback.webviewFinish();
					}
					finish();
				}
			}
		});
	}

	public static ElneraSDKInterface _callback;
	/**
	 * The callback is static, so a later call replaces it for any open instance; an activity that the
	 * system recreates after the process died has none. The context must be an Activity.
	 */
	public static void startMe(Context context, String url,ElneraSDKInterface callback){
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		((Activity) context).startActivity(intent);
		_callback = callback;
	}

	@Override
	public void onBackPressed() {
		// Makes the system back key match both on-screen buttons.
		if(gameWebView.canGoBack()){
			gameWebView.goBack();
		}else{
			if(_callback != null){
				_callback.webviewFinish();
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away, and the WebView is destroyed before
		// the superclass teardown.
		cusProcessDialog.dismiss();
		gameWebView.destroy();
		super.onDestroy();
	}
	/**
	 * Message 1 reports a timeout only if the page is still under 100% progress; it then drops the
	 * dialog and shows a toast. Other message codes are ignored.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			ZqDebug.debug("handleMessage", msg.what + "");
			switch (msg.what) {
				case 1:
					if(gameWebView!=null && gameWebView.getProgress()<100){

						ZqDebug.debug("handleMessage", "timeout.......");
						cusProcessDialog.dismiss();
						Toast toast = Toast.makeText(WebViewActivity.this, "网络超时",Toast.LENGTH_SHORT);
						toast.setMargin(0,0.5f);
						toast.show();
					}
					break;

				default:
					break;
			}
		}
	};

}
