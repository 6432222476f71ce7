package com.elnera.sdk;

import android.app.Activity;

/**
 * 在线客服界面：游戏中心关闭时若由它打开，则一并关闭。
 */
public class OnlineServiceActivity extends Activity {
}
