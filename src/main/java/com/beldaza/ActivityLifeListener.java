/*
 * Receives the activity lifecycle and activity-result events that MainApplication forwards
 * one-for-one; MainApplication calls the registered instance without a null check, so
 * setActivityLifeListener must come before any forwarded event.
 */
package com.beldaza;

import android.content.Intent;
import android.os.Bundle;

/**
 * 该接口是给上层使用的。
 *
 * 用于接收上层的activity 生命周期消息，上层不需要干涉SDK的activity的生命周期。
 *
 *         Notes:初始化时需setActivityLifeListener和MainApplication().getInstance().onCreate(bundle)
 */
public interface ActivityLifeListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onCreate(Bundle savedInstanceState);
    public void onDestroy();
    public void onNewIntent(Intent intent);
    public void onPause();
    public void onRestart();
    public void onResume();
    public void onStart();
    public void onStop();
}
