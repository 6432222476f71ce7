package com.beldaza.sdk;

import android.content.DialogInterface;

import com.beldaza.models.LoginData;

class GameSdkObject$3$1
  implements DialogInterface.OnClickListener
{
  final GameSdkObject$3 outer;

  GameSdkObject$3$1(GameSdkObject$3 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Mode 1 is first login and reports code 5 with empty data; other modes report the
    // account-change code 13.
    if (this.outer.mode == 1) {
      this.outer.sdkObject.onLoginedRequest(new LoginData(), 5);
    } else {
      this.outer.sdkObject.onChangeAccountRequest(new LoginData(), 13);
    }
    dialog.dismiss();
  }
}
