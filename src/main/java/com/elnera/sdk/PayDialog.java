/*
 * Shows a title-less payment dialog screen using the layout "pay_dialog". startMe stores only the
 * callback in a static field and launches the activity; the URL argument is not kept. onCreate
 * applies the same orientation rule as PayActivity from ElneraSDK.sStatus and looks up the
 * continue and cancel buttons by resource name.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

import com.elnera.sdk.util.CusProcessDialog;

/**
*
* 充值窗体
*/

public class PayDialog  extends Activity{
 public static ElneraSDKInterface _callback;

 CusProcessDialog cusProcessDialog;

 private Button payContinue;
 private Button payCancle;
 
 /**
  * @param payUrl_ 支付地址（未使用）
  * @param zq 回调接口
  */
 public static void startMe(Context context, final String payUrl_, final ElneraSDKInterface zq){
    
    // Static, so a later startMe call replaces the callback for every PayDialog instance.
    _callback = zq;
    Intent intent = new Intent(context, PayDialog.class);
    context.startActivity(intent);
 }
 
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  //设置横竖屏
  if(ElneraSDK.sStatus==1){
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
  } else if(ElneraSDK.sStatus==2){
   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  }
  setContentView(MResource.getIdByName(this.getApplication(), "layout", "pay_dialog"));
  payContinue = (Button)findViewById(MResource.getIdByName(getApplicationContext(), "id", "payContinue"));
  payCancle = (Button)findViewById(MResource.getIdByName(getApplicationContext(), "id", "payCancle"));
 }
 
 
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
 }
}
