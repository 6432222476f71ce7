/*
 * Displays web pages in a WebView with JavaScript, wide viewport and zoom enabled, keeping link
 * navigation inside the view and handing downloads to an external viewer. Its context and callback
 * are static and come from setValues. The static startMe records a URL and launches
 * WebViewActivity with it. The back and close buttons both return to the login dialog by showing a
 * fresh SyLoginDialogDefaultFrament through LoginDialogDefault.showFragment.
 */
package com.elnera.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;

public class RankListFragment extends Fragment{

	/**
	 * Static, so onCreateView loads whatever value the latest startMe call stored.
	 */
	private static String gameUrl;
	public static ElneraSDKInterface _callback;
	private Context context;
	private ImageView goBack;
	private ImageView close;
	private AccessTokenKeeper atk;
	private static ElneraSDKInterface mCallback;
	private static Context mContext;
	private  static boolean CBStatus=true;
	private CusProcessDialog cusProcessDialogLogin;
	private CusProcessDialog cusProcessDialogReg;
	private ImageView webview_back;
	CusProcessDialog cusProcessDialog;
	private WebView gameWebView;
	private SharedPreferences sp;
	private SharedPreferences lastLoginInfo;
	
	

    /**
     * Message 1 acts as a load timeout. If the page is still below 100 percent progress, the
     * progress dialog closes and a timeout toast appears.
     */
    Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			ZqDebug.debug("handleMessage", msg.what+"");
			switch (msg.what) {
			case 1:
				if(gameWebView!=null &&gameWebView.getProgress() < 100){
					ZqDebug.debug("handleMessage", "timeout.......");
					cusProcessDialog.dismiss();
					Toast toast =  Toast.makeText(mContext, "网络超时", Toast.LENGTH_SHORT);
					// A vertical margin of 0.5 moves the toast by half of the container height.
					toast.setMargin(0.0f, 0.5f);
					toast.show();
				}
				break;
			}
		}
    	
    };
	
	/**
	 * Sets static fields, so the values are shared by every instance and must be supplied before
	 * the buttons or the handler are used.
	 */
	public  void setValues(Context context,ElneraSDKInterface callback) 
	{
		mContext = context;
		mCallback = callback;
		
	}
	/**
	 * Starts WebViewActivity with the URL as the "url" extra, not this fragment; the callback is
	 * stored only after the activity has been started.
	 */
	public static void startMe(Context context, String url,
			ElneraSDKInterface callback) 
	{
		gameUrl = url;	
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
		_callback = callback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "zq_ranklist"), null);
		goBack=(ImageView) view.findViewById(MResource.getIdByName(getActivity(), "id", "webview_back"));
		close=(ImageView) view.findViewById(MResource.getIdByName(getActivity(), "id", "webview_close"));
		gameWebView = (WebView)view.findViewById(MResource.getIdByName(getActivity(), "id", "gameWebView"));   
	    WebSettings webSetting =  gameWebView.getSettings();   
	    webSetting.setJavaScriptEnabled(true);
	    webSetting.setUseWideViewPort(true);
	    webSetting.setLoadWithOverviewMode(true);
	    //设置支持缩放
	    webSetting.setSupportZoom(true);
	    gameWebView.setWebViewClient(new WebViewClient(){
	    	
	    	 @Override
	    	 public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		 // Loading the URL in the same view and returning true keeps navigation inside
	    		 // this WebView.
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
            }
			
	    	
	    });
	    // Downloads are not handled in place; the URL goes to an ACTION_VIEW intent so that
	    // another app can open it.
	    gameWebView.setDownloadListener(new DownloadListener() {
	        
	        @Override  
	        public void onDownloadStart(String url, String userAgent,
	                String contentDisposition, String mimetype, long contentLength) {  
	        	ZqDebug.debug("======setDownloadListener", url);
	        	Uri uri=  Uri.parse(url);
	            Intent intent=new Intent(Intent.ACTION_VIEW   ,uri);   
	            startActivity(intent);      
	        }
	    });
	    
	    gameWebView.loadUrl( gameUrl );
		
		
		// Rebuilds the login dialog fragment with the static context and callback, shows it, then
		// steps the WebView back one page; the close button below does the same.
		goBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ElneraSDK.getloginType(mContext);
				SyLoginDialogDefaultFrament syLoginFragment = new SyLoginDialogDefaultFrament();
				syLoginFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("syLoginDialogDefaultFrament", syLoginFragment);
				gameWebView.goBack();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ElneraSDK.getloginType(mContext);
				SyLoginDialogDefaultFrament syLoginFragment = new SyLoginDialogDefaultFrament();
				syLoginFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("syLoginDialogDefaultFrament", syLoginFragment);
				gameWebView.goBack();
			}
		});
		//需要排名地址 
		gameWebView.loadUrl( "https://game.example/test/rankList" );
		return view;
	}
	
	
}
