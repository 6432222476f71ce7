package com.beldaza.sdk;

import android.content.DialogInterface;

class GameSdkObject$2$1
  implements DialogInterface.OnClickListener
{
  final GameSdkObject$2 outer;

  GameSdkObject$2$1(GameSdkObject$2 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The dialog's first choice starts login with mode 0 and the saved login parameters.
    GameSdkObject.login(this.outer.sdkObject, 0, this.outer.loginParams);
    dialog.dismiss();
  }
}
