/*
 * Shows a plain "Game" label and drives the SDK through the MainApplication singleton. onCreate
 * hands this activity and a listener to initSdk, and every later lifecycle callback is forwarded
 * to the same singleton. The listener only writes each result string to the log, so the JSON built
 * by SdkCommonObject can be read there. Start, restart, resume, new intent and activity result
 * call the framework's method first and tell the SDK second. Pause, stop and destroy tell the SDK
 * first, before the activity leaves that state.
 */
package com.beldaza.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.beldaza.ElneraSdkListener;
import com.beldaza.MainApplication;

/**
 * The game of the example: it starts the SDK with a listener that logs each result and forwards
 * its lifecycle to MainApplication.
 */
public class GameActivity extends Activity {

    /**
     * Log tag used by every listener callback below.
     */
    private static final String TAG = "GameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game");
        setContentView(text);
        // Runs on each onCreate, including after the activity is recreated, so initSdk gets the
        // new activity instance and a fresh listener each time.
        MainApplication.getInstance().initSdk(this, new ElneraSdkListener() {
            public void onResult(String resultString) {
                Log.i(TAG, "onResult " + resultString);
            }

            public void onInitComplete(String resultString) {
                Log.i(TAG, "onInitComplete " + resultString);
            }

            public void onLoginResult(String resultString) {
                Log.i(TAG, "onLoginResult " + resultString);
            }

            public void onChangeAccountResult(String resultString) {
                Log.i(TAG, "onChangeAccountResult " + resultString);
            }

            public void onLogoutResult(String resultString) {
                Log.i(TAG, "onLogoutResult " + resultString);
            }

            public void onPayResult(String resultString) {
                Log.i(TAG, "onPayResult " + resultString);
            }

            // The exit callback carries no result string, so only the event itself is logged.
            public void onExitAppResult() {
                Log.i(TAG, "onExitAppResult");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        MainApplication.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MainApplication.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        MainApplication.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        MainApplication.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MainApplication.getInstance().onDestroy();
        super.onDestroy();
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
