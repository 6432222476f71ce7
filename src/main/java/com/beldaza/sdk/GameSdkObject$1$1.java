package com.beldaza.sdk;

import android.content.DialogInterface;

class GameSdkObject$1$1
  implements DialogInterface.OnClickListener
{
  final GameSdkObject$1 outer;

  GameSdkObject$1$1(GameSdkObject$1 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The init dialog's failure choice reports code 2 before closing.
    this.outer.this$0.onInitComplete(2, "init fail");
    dialog.dismiss();
  }
}
