/*
 * Plays a full-screen frame animation from zq_animation_list, then tells the SDK through
 * animationFinish and closes itself. startMe stores the callback and application context
 * statically and starts the activity. onCreate only prepares the drawable; playback and the
 * two-second close timer begin once the window first gains focus. Back presses are ignored, so the
 * timer is the only way out.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class LoginAnimation extends Activity {
	private AnimationDrawable animationDrawable;
	private ImageView ivAnimation;
	private boolean timerStarted;
	public static ElneraSDKInterface _callback;
	static Context _Context;
	static int ani;

	public static void startMe(Context context,int anima,
			ElneraSDKInterface callback) {

		_callback = callback;
		// Storing the application context rather than the caller keeps the static field from
		// holding an activity.
		_Context = context.getApplicationContext();
		ani = anima;
		Intent intent = new Intent(context, LoginAnimation.class);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 判断代码设置是横屏还是竖屏
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// 判断是否需要显示菜单栏
		if(!ElneraSDK.needStatus){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(MResource.getIdByName(getApplication(), "layout", "zq_login_ani"));
		
		ivAnimation = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "login_animation"));
		ivAnimation.setImageResource(MResource.getIdByName(getApplication(), "anim", "zq_animation_list"));
		animationDrawable = (AnimationDrawable) ivAnimation.getDrawable();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can be regained more than once; only the first gain starts the two-second timer.
		if (hasFocus && !timerStarted) {
			timerStarted = true;
			// Starting the AnimationDrawable here, once the window has focus, is needed because a
			// start in onCreate happens before the window is attached and does not play.
			animationDrawable.start();

			// new Handler() binds to this thread's looper, the main one here, so animationFinish
			// and finish run on the UI thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					_callback.animationFinish();
					finish();
				}

			}, 2000L);
		}
	}
	 @Override 
	 public void onBackPressed() { 
		 // 屏蔽手机中的返回键
	 }

}
