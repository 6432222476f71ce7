package com.beldaza.sdk;

import android.content.DialogInterface;

class GameSdkObject$7$1
  implements DialogInterface.OnClickListener
{
  final GameSdkObject$7 outer;

  GameSdkObject$7$1(GameSdkObject$7 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Reports 11, the same code payFinish uses for a payment that did not succeed.
    this.outer.sdkObject.onPaidRequest(this.outer.payData, 11);
    dialog.dismiss();
  }
}
