package com.beldaza.sdk;

import android.content.DialogInterface;

class GameSdkObject$6$1
  implements DialogInterface.OnClickListener
{
  final GameSdkObject$6 outer;

  GameSdkObject$6$1(GameSdkObject$6 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Only closes the dialog; nothing else happens.
    dialog.dismiss();
  }
}
