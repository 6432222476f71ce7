package com.beldaza.sdk;

import android.content.DialogInterface;

class GameSdkObject$7$2
  implements DialogInterface.OnClickListener
{
  final GameSdkObject$7 outer;
  final String message;
  final int code;

  GameSdkObject$7$2(GameSdkObject$7 outer, String message, int code)
  {
    this.outer = outer;
    this.message = message;
    this.code = code;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Reports success (10) first, then passes on the SDK message and code as a string.
    this.outer.sdkObject.onPaidRequest(this.outer.payData, 10);
    GameSdkObject.notifyPayResult(this.outer.sdkObject, this.message, "" + this.code);
    dialog.dismiss();
  }
}
