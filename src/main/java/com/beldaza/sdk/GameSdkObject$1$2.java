package com.beldaza.sdk;

import android.content.DialogInterface;

class GameSdkObject$1$2
  implements DialogInterface.OnClickListener
{
  final GameSdkObject$1 outer;

  GameSdkObject$1$2(GameSdkObject$1 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Sets the init flag before reporting success, so its readers see it as set.
    GameSdkObject.setInitFlag(this.outer.this$0, true);
    this.outer.this$0.onInitComplete(1, "init success");
    dialog.dismiss();
  }
}
