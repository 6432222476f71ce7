package com.beldaza.example.csmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lib.csmaster.sdk.CSMasterSplashActivity;

/**
 * The game's splash under the CS Master host: when it is over, the game's activity starts.
 */
public class CSMasterGameSplash extends CSMasterSplashActivity {

    /**
     * Left empty: the game does no work before the splash.
     */
    @Override
    public void onSplashBefore(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onSplashFinish() {
        startActivity(new Intent(this, CSMasterGameActivity.class));
        // The splash finishes, so Back from the game does not return to it.
        finish();
    }
}
