/*
 * Shows a splash layout, fades its logo in over two seconds, then starts the game activity whose
 * class name is given as a string and closes itself. Layout and view ids are found by resource
 * name at run time through getIdentifier, so zq_splash, zq_splash_img and zq_splash_layout are
 * looked up in the app's own package.
 */
package com.beldaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SplashActivity extends Activity {
	
    /** Called when the activity is first created. */  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getResources().getIdentifier("zq_splash", "layout", getPackageName());
        setContentView(layoutId);
        showSplashAnimation();
    }

	private void showSplashAnimation() {
		AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        // With a repeat count of 0 the animation plays one pass, so the reverse mode never
        // applies; the logo goes from fully transparent to opaque over 2000 ms.
        alphaAnim.setRepeatMode(AlphaAnimation.REVERSE);
        alphaAnim.setRepeatCount(0);
        alphaAnim.setDuration(2000);
        int imgId = getResources().getIdentifier("zq_splash_img", "id", getPackageName());
        ImageView logoImg = (ImageView)findViewById(imgId);
        // If the logo has no id of its own, the first child of the content view's
        // zq_splash_layout is used instead.
        if(logoImg == null){
        	int layoutId = getResources().getIdentifier("zq_splash_layout", "id", getPackageName());
        	RelativeLayout rl = (RelativeLayout)findViewById(layoutId);
        	logoImg = (ImageView)rl.getChildAt(0);
        }
        logoImg.setAnimation(alphaAnim);
        // The listener is what moves on from the splash: only onAnimationEnd acts, handing off to
        // launchGameActivity.
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				launchGameActivity();
			}
		});
	}

	private void launchGameActivity() {
		try {
			// The target class is loaded by name; if loading or starting it throws, the exception
			// is only printed and finish is skipped, so the splash stays on screen.
			Class gameActivityClazz = Class.forName("{ZQSDK_Game_Activity}");
			Intent intent = new Intent(this, gameActivityClazz);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
