/*
 * Shows a full-screen splash image for 2 seconds before handing control to the subclass.
 * onSplashBefore runs before the layout is set, and onSplashFinish runs from a delayed handler
 * task. Lifecycle callbacks are forwarded to MainApplication, as in CSMasterSDK.
 */
package com.lib.csmaster.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cs.master.api.CSMasterActivity;
import com.beldaza.MainApplication;

public abstract class CSMasterSplashActivity extends CSMasterActivity{

	private ImageView imageView;
	/**
	 * Holds the delayed finish task so onDestroy can cancel it.
	 */
	private Handler handler = new Handler();
	public abstract void onSplashBefore(Activity activity, Bundle savedInstanceState);
	public abstract void onSplashFinish();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消标题；取消状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Called after the window flags are set but before setContentView, so a subclass can still
		// change the window.
		onSplashBefore(this, savedInstanceState);
		// Layout, view and drawable are found by name at run time with getIdentifier, not through
		// R constants.
		setContentView(getResources().getIdentifier("csmaster_splash_9377", "layout", getPackageName()));
		imageView = findViewById(getResources().getIdentifier("iv_splash", "id", getPackageName()));
		// In landscape, the orientation is locked and the landscape image replaces the layout's
		// default image.
		if (CSMasterSDK.getInstance().masterConfig.isLandscape()) {//锁定横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg_master_splash_land", "drawable", getPackageName())));
		}
		// 2秒后回调
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onSplashFinish();
			}
		}, 2000);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		MainApplication.getInstance().onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MainApplication.getInstance().onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MainApplication.getInstance().onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		MainApplication.getInstance().onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing every pending message stops onSplashFinish from firing after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		// The splash's end is not the game's: MainApplication.onDestroy would show the exit dialog.
	}

	@Override
	public void onRestart() {
		super.onRestart();
		MainApplication.getInstance().onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MainApplication.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MainApplication.getInstance().onActivityResult(requestCode, resultCode, data);
	}

}
