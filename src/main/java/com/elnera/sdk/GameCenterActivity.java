/*
 * Hosts the SDK's game-center web pages in a WebView and, on creation, requests a table of page
 * URLs whose answer decides the first page shown. Callers launch it through startMe or startPay,
 * which write the static fields that onCreate and onComplete read later, so one of them has to run
 * before the activity starts. onCreate wires the toolbar images to slots of needUrl and sends the
 * GET request. onComplete, as the RequestListener callback, replaces needUrl and loads a page
 * chosen by target on the UI thread. A CusProcessDialog spinner is shown when a page starts and
 * dismissed when it finishes, fails or the activity is destroyed.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.CusProcessDialog;

import java.io.IOException;

public class GameCenterActivity extends Activity implements RequestListener {

	private ImageView gamecenterback, gamenews, gamegift, goback,webrefresh,gamequestion;
	private WebView gameWebView;
	/**
	 * Page selector read by onComplete: 1, 2 and 3 pick the matching needUrl slot, 4 the pay page,
	 * 5 playUrl, 6 slot 0.
	 */
	static int target;
	CusProcessDialog cusProcessDialog;

	/**
	 * The launching context, kept statically; the back-to-game button casts it to Activity, and
	 * the network error toasts are shown on it.
	 */
	static Context mContext;
	/**
	 * Set only by startPay, so a later startMe leaves them as the last startPay set them; case 4
	 * of onComplete reads them.
	 */
	private static String _payMark, _areaId;

	static ElneraSDKInterface listener;
	static String playUrl;
	int requestCode;
	/**
	 * Passed unchanged with the game mark to build the URL-table request in onCreate.
	 */
	String key = "0";

	/**
	 * Slot table filled from the server response; index 0 serves target 6, 1 the question button,
	 * 2 the gift button, 3 target 3, 4 the news button and the default target.
	 */
	String[] needUrl;

	/**
	 * Stores the arguments in static fields and then starts the activity, so the new instance sees
	 * these values in onCreate and onComplete.
	 */
	public static void startMe(final Context context, String url,
			int target, ElneraSDKInterface elneraSDKInterface) {
		mContext = context;
		GameCenterActivity.target = target;
		listener = elneraSDKInterface;
		playUrl = url;
		Intent intent = new Intent(context, GameCenterActivity.class);
		context.startActivity(intent);
	}

	public static void startPay(final Context context, String url,
			int target, String areaId, String payMark,
			ElneraSDKInterface elneraSDKInterface) {

		mContext = context;
		GameCenterActivity.target = target;
		playUrl = url;
		_areaId = areaId;
		_payMark = payMark;
		listener = elneraSDKInterface;
		ZqDebug.debug("======playUrl", playUrl);

		// Both values are needed to build the pay page in case 4, so without either one the
		// activity is not started and only a toast is shown.
		if (_payMark != null && _areaId != null) {

			Intent intent = new Intent(context, GameCenterActivity.class);
			context.startActivity(intent);

		} else {
			Toast.makeText(context, "该游戏目前不支持游戏中心充值，请在游戏内进行充值操作。", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// sStatus 1 locks to sensor portrait and 2 to sensor landscape; any other value leaves the
		// orientation unset.
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		if(!ElneraSDK.needStatus){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(MResource.getIdByName(getApplication(), "layout",
				"zq_gamecenter_activity"));
        
		// Until onComplete replaces it, every slot is null, so the toolbar buttons only stop
		// loading instead of navigating.
		needUrl = new String[5];
		cusProcessDialog = new CusProcessDialog(GameCenterActivity.this,"加载中...",true);

		gamecenterback = (ImageView) findViewById(MResource.getIdByName(this,
				"id", "gamecenterback"));
		gamenews = (ImageView) findViewById(MResource.getIdByName(this, "id",
				"gamecenter"));
		gamegift = (ImageView) findViewById(MResource.getIdByName(this, "id",
				"bbs"));
		goback = (ImageView) findViewById(MResource.getIdByName(this, "id",
				"goback"));
		webrefresh = (ImageView) findViewById(MResource.getIdByName(this, "id",
				"webrefresh"));
		gamequestion = (ImageView)findViewById(MResource.getIdByName(this, "id",
				"online"));
		
		gameWebView = (WebView) findViewById(MResource.getIdByName(this, "id",
				"gamewebview"));
		// Reloads the current page; onPageFinished or onReceivedError dismisses the spinner shown
		// here.
		webrefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cusProcessDialog != null || cusProcessDialog.isShowing()) {
					cusProcessDialog.dismiss();
				}
				cusProcessDialog.show();
				gameWebView.reload();
				
			}

		});
		  
		// Steps back in WebView history only when there is a page to return to; otherwise the
		// click just dismisses the spinner.
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cusProcessDialog != null || cusProcessDialog.isShowing()) {
					cusProcessDialog.dismiss();
				}
				if (gameWebView.canGoBack()) {
					gameWebView.goBack();
				}
			}

		});

		// Loads slot 2 of the URL table, or stops loading when onComplete has not filled that
		// slot.
		gamegift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameCenterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cusProcessDialog != null
								|| cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
						cusProcessDialog.show();
						if(needUrl[2]!=null){
							gameWebView.loadUrl(needUrl[2]);
						}else{
							gameWebView.stopLoading();
						}
					}
				});
			}
		});
		// Loads slot 4, the same page the default target opens first.
		gamenews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameCenterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cusProcessDialog != null
								|| cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
						cusProcessDialog.show();
						if(needUrl[4]!=null){
							gameWebView.loadUrl(needUrl[4]);
						}else{
							gameWebView.stopLoading();
						}
					
					}
				});
			}
		});
		
		// Loads slot 1, the same page target 1 opens first.
		gamequestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameCenterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cusProcessDialog != null
								|| cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
						cusProcessDialog.show();
						if(needUrl[1]!=null){
							gameWebView.loadUrl(needUrl[1]);
						}else{
							gameWebView.stopLoading();
						}
					
					}
				});
			}
		});

		// Tells the game through listener.backToGame, then closes this activity and, when the
		// launcher was an OnlineServiceActivity, that one as well.
		gamecenterback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				GameCenterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cusProcessDialog != null
								|| cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
						// This cast requires startMe or startPay to have been given an Activity
						// context.
						Activity ac = (Activity) mContext;
						ZqDebug.debug("======game", ac + "");
						listener.backToGame();
						if (ac instanceof OnlineServiceActivity) {
							ac.finish();
						}
					
						GameCenterActivity.this.finish();	
					}
				});
			}
		});

		WebSettings webSetting = gameWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSupportZoom(true);
		gameWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				 return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// The spinner shown in onPageStarted is dismissed here as well, since a failed
				// load may leave it open.
				GameCenterActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (cusProcessDialog != null
								|| cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
					}
				});
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				GameCenterActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A failure to show the dialog is only printed, so the page load itself
						// goes on.
						try {
							cusProcessDialog.show();
						} catch (Exception e) {
							System.out.println("cusProcessDialog启动，失败！");
						}

					}
				});
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Dismisses only when the dialog is showing, pairing each page start's show with
				// this finish.
				GameCenterActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (cusProcessDialog != null
								&& cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
					}
				});

			}

		});

		// Downloads are handed to an external viewer
		gameWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent);  
			}
		});
		
		// The URL table is fetched once per creation; onComplete picks the page from target.
		String url = HttpUtil.elneRa_GetViewUrl(ElneraSDK.iGameMark,key);
		// The reply returns to this activity as RequestListener: onComplete with a status and
		// body, or onIOException or onError on failure.
		HttpUtil.elneRa_DoGet(url, GameCenterActivity.this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Math.random() * 8999 truncates to 0..8998, so the result spans 1000..9998; for 0.5 it gives
	 * 4499 + 1000 = 5499.
	 */
	public static int getRandomNum() {
		return (int) (Math.random() * 8999) + 1000;
	}

	Handler mUiThreadHandler;

	/**
	 * Created lazily on the main looper; synchronized so concurrent first calls share one Handler
	 * instance.
	 */
	@Override
	public synchronized Handler getMainThreadHandler() {
		if (mUiThreadHandler == null) {
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		}
		return mUiThreadHandler;
	}

	@Override
	public void onComplete(int networkStatus, String response) {

		// needUrl is replaced before the status is checked, so the toolbar buttons use whatever
		// table this response parses to, even on an error status.
		needUrl = HttpUtil.elneRa_AnalyticalViewUrl(response);
		ZqDebug.debug("onComplete_ft", target + "");
		ZqDebug.debug("onComplete_networkStatus", networkStatus + "");
		if (networkStatus == 200) {
			// target comes from the last startMe or startPay call; any value outside 1 to 6 falls
			// through to slot 4.
			switch (target) {
			case 1:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ZqDebug.debug("======needUrl[1]", needUrl[1]);
						if(needUrl[1]==null){
							gameWebView.stopLoading();
						}else{
						gameWebView.loadUrl(needUrl[1]);
						}
					}
				});
				break;
			case 2:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ZqDebug.debug("======needUrl[2]", needUrl[2]);
						if(needUrl[2]==null){
							gameWebView.stopLoading();
						}else{
						gameWebView.loadUrl(needUrl[2]);
						}
					}
				});
				break;

			case 3:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						ZqDebug.debug("======needUrl[3]", needUrl[3]);
						if(needUrl[3]==null){
							gameWebView.stopLoading();
						}else{
						gameWebView.loadUrl(needUrl[3]);
						}
					}
					
				});
				break;

				
			case 4:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The pay page URL is built by HttpUtil.getPayUrl from a base read from
						// the elnera.pay.url system property (with a built-in default), the
						// logged-in user name, _areaId, _payMark and the login thirdType.
						gameWebView.loadUrl(HttpUtil.getPayUrl(GameCenterActivity.this,
								System.getProperty("elnera.pay.url", "https://m.sdkvendor.example") + "/pay/toPayModel/",
								Users.getLogin_userName(), _areaId, _payMark,
								LoginDialogDefault.thirdType));
					}
					
				});
				break;

				
			case 5:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						// Loads the URL passed to startMe or startPay as given, without using the
						// fetched table.
						gameWebView.loadUrl(playUrl);
						
					}
					
				});
				break;
				
			case 6:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Slot 0 is loaded without the null check the other slot cases make.
						gameWebView.loadUrl(needUrl[0]);
					}
					
				});
				break;
				
				
			default:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ZqDebug.debug("======needUrl[4]", needUrl[4]);
						if(needUrl[4]==null){
							gameWebView.stopLoading();
						}else{
						gameWebView.loadUrl(needUrl[4]);
						}
					}
					
				});
				break;
			}
			
		} else if (networkStatus == 403) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameWebView.stopLoading();
					Toast.makeText(GameCenterActivity.this,
							HttpUtil.getHttpErrorMsg(response),
							Toast.LENGTH_LONG).show();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameWebView.stopLoading();
					Toast.makeText(GameCenterActivity.this,
							HttpUtil.getHttpErrorMsg(response),
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public void onIOException(IOException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shown on the launching context, not this activity, because mContext is the
				// stored caller.
				Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onError(ZQException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ZqDebug.debug("======onError",String.valueOf(e));
				Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Dismissing before super.onDestroy keeps the dialog from outliving its window; any
			// failure is only printed so destruction still completes.
			if (cusProcessDialog != null && cusProcessDialog.isShowing()){
				cusProcessDialog.dismiss();
			}
		} catch (Exception e) {
			System.out.println("myDialog取消，失败！");
		}
		super.onDestroy();
	}


	
}
