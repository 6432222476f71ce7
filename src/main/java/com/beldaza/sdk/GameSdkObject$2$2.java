package com.beldaza.sdk;

import android.content.DialogInterface;

class GameSdkObject$2$2
  implements DialogInterface.OnClickListener
{
  final GameSdkObject$2 outer;

  GameSdkObject$2$2(GameSdkObject$2 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The dialog's second choice starts login with mode 1 and the same parameters.
    GameSdkObject.login(this.outer.sdkObject, 1, this.outer.loginParams);
    dialog.dismiss();
  }
}
