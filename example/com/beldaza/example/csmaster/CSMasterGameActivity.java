/*
 * Shows a "Game" label and forwards every lifecycle callback, together with this activity, to the
 * CSMasterSDK singleton. The SDK's onCreate runs only after setContentView, so the content is
 * already in place when it is called. Start, restart, resume, new intent and activity result call
 * super first. Pause, stop and destroy tell the SDK before super runs.
 */
package com.beldaza.example.csmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lib.csmaster.sdk.CSMasterSDK;

/**
 * The game's activity under the CS Master host: the host's part is to build the channel plug-in,
 * CSMasterSDK, and hand it the activity's lifecycle (onCreate starts the SDK through initSdk).
 */
public class CSMasterGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game");
        setContentView(text);
        // Called once per activity creation; a recreated activity calls it again with the new
        // instance.
        CSMasterSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CSMasterSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CSMasterSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CSMasterSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        CSMasterSDK.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        CSMasterSDK.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        CSMasterSDK.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CSMasterSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are passed on unchanged, so the SDK sees exactly what the
        // framework delivered.
        CSMasterSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
