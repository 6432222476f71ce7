package com.beldaza.sdk;

import android.content.DialogInterface;

class GameSdkObject$3$2
  implements DialogInterface.OnClickListener
{
  final GameSdkObject$3 outer;

  GameSdkObject$3$2(GameSdkObject$3 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (this.outer.mode == 1)
    {
      // A first login (mode 1) reports success code 4 and shows the toolbar; a switch reports 12
      // and does not show it.
      this.outer.sdkObject.onLoginedRequest(GameSdkObject.buildLoginData(this.outer.sdkObject, this.outer.loginResult), 4);
      this.outer.sdkObject.showToolBar();
    }
    else
    {
      this.outer.sdkObject.onChangeAccountRequest(GameSdkObject.buildLoginData(this.outer.sdkObject, this.outer.loginResult), 12);
    }
    dialog.dismiss();
  }
}
