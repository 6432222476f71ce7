/*
 * Shows a payment web page in a full-screen WebView with a loading dialog. startMe stores the URL
 * and callback in static fields and launches the activity, and onCreate then loads that static
 * URL, so startMe must come first. Links starting with the mobile WeChat pay scheme go to an
 * external app. All other links use default WebView handling, and the dialog closes when a page
 * finishes. A message with what == 1 sent to mHandler shows a timeout toast if the page has not
 * fully loaded.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.util.CusProcessDialog;

/**
 * 充值窗体
 */
public class PayActivity extends Activity {
	public static ElneraSDKInterface _callback;
	CusProcessDialog cusProcessDialog;
	private ImageView pay_back;
	private WebView payWV;
	private static String payUrl;

	/**
	 * Created on the thread that builds the activity, so its messages run on the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ZqDebug.debug("handleMessage", msg.what + "");
			switch (msg.what) {
			case 1:
				// 如果页面没有加载完成则提示加载超时
				if (payWV != null) {
					// getProgress reports 0 to 100, so anything below 100 means the page is still
					// loading.
					if (payWV.getProgress() < 100) {
						ZqDebug.debug("timeout", "timeout");
						cusProcessDialog.dismiss();
						Toast toast = Toast.makeText(PayActivity.this, "网络超时",
								Toast.LENGTH_SHORT);
						// 水平边距为0，垂直边距为容器高度的一半
						toast.setMargin(0, 0.5f);
						toast.show();
					}
				}
				break;
			}
		}
	};

	/**
	 * @param payUrl_
	 *            要加载的支付页面地址
	 * @param zq
	 *            回调接口
	 */
	public static void startMe(Context context, final String payUrl_,
			final ElneraSDKInterface zq) {
		// Static, so launching a second payment replaces the URL and callback before the new
		// activity reads them.
		payUrl = payUrl_;
		_callback = zq;
		Intent intent = new Intent(context, PayActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置横竖屏
		if (ElneraSDK.sStatus == 1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(MResource.getIdByName(this.getApplication(), "layout",
				"zq_pay_activity"));
		cusProcessDialog = new CusProcessDialog(this, "加载中...", true);
		payWV = (WebView) findViewById(MResource.getIdByName(
				this.getApplication(), "id", "payWV"));

		WebSettings webSetting = payWV.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSetting.setSupportZoom(true);
		// 加入等待dialog
		cusProcessDialog.show();

		// 拦截方法
		payWV.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					boolean result = false;
					// 微信支付链接直接调出微信客户端
					if (url.startsWith("weixin://wap/pay?")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(PayActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
						}
						// Returning true stops the WebView from loading the pay link itself, even
						// when no app could handle it.
						result = true;
					} else {
						result = super.shouldOverrideUrlLoading(view, url);
					}
					return result;
				};

				// 页面加载完后关闭加载dialog
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cusProcessDialog.dismiss();
						}
					});
				}
			});

		payWV.loadUrl(payUrl);
		// 点击退出本界面
		pay_back = (ImageView) findViewById(MResource.getIdByName(
				this.getApplication(), "id", "pay_back"));
		pay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
