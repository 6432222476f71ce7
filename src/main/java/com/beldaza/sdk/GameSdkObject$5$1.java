package com.beldaza.sdk;

import android.content.DialogInterface;

class GameSdkObject$5$1
  implements DialogInterface.OnClickListener
{
  final GameSdkObject$5 outer;

  GameSdkObject$5$1(GameSdkObject$5 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Only closes the dialog; no result is reported.
    dialog.dismiss();
  }
}
