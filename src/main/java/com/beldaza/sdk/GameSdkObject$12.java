package com.beldaza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class GameSdkObject$12
  implements Runnable
{
  final GameSdkObject sdkObject;
  final Activity activity;

  GameSdkObject$12(GameSdkObject sdkObject, Activity activity)
  {
    this.sdkObject = sdkObject;
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    // The first setCancelable(false) is overridden by setCancelable(true) before create().
    new AlertDialog.Builder(this.activity).setCancelable(false).setMessage("个人中心").setPositiveButton("切换帐号", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Mode 2 is the account-switch flow, as against a first login.
        GameSdkObject.startLogin(GameSdkObject$12.this.sdkObject, 2);
      }
    }).setNegativeButton("注销", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        GameSdkObject$12.this.sdkObject.onLogoutRequest(8);
      }
    }).setCancelable(true).create().show();
  }
}
