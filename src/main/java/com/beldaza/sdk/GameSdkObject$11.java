package com.beldaza.sdk;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class GameSdkObject$11
  implements View.OnTouchListener
{
  final GameSdkObject sdkObject;

  GameSdkObject$11(GameSdkObject sdkObject)
  {
    this.sdkObject = sdkObject;
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    // ACTION_DOWN. The flag set here is read elsewhere.
    case 0: 
      this.sdkObject.restartWhenSwitchAccount = true;
      break;
    case 1: 
    {
      long downTime = event.getDownTime();
      long pressDuration = event.getEventTime() - downTime;
      Log.d("======param_menu.x111", "" + GameSdkObject.getMenuParams(this.sdkObject).x);
      Log.d("======param_menu.y111", "" + GameSdkObject.getMenuParams(this.sdkObject).y);
      Log.d("======screenWidth111", "" + this.sdkObject.screenWidth);
      Log.d("======menuBtnWidth111", "" + this.sdkObject.menuButtonWidth);
      Log.d("======screenHeight111", "" + this.sdkObject.screenHeight);
      Log.d("======menuBtnHeigh111", "" + this.sdkObject.menuButtonHeight);
      // snap the menu button to the nearer screen edge and keep it vertically on screen
      GameSdkObject.getMenuParams(this.sdkObject).x = GameSdkObject.getMenuParams(this.sdkObject).x < this.sdkObject.screenWidth >> 1 ? 0 : this.sdkObject.screenWidth - this.sdkObject.menuButtonWidth;
      if (GameSdkObject.getMenuParams(this.sdkObject).y < 0) {
        // A negative y is pinned to -2, slightly above the top edge, rather than to 0.
        GameSdkObject.getMenuParams(this.sdkObject).y = -2;
      } else if (GameSdkObject.getMenuParams(this.sdkObject).y > this.sdkObject.screenHeight - this.sdkObject.menuButtonHeight) {
        GameSdkObject.getMenuParams(this.sdkObject).y = (this.sdkObject.screenHeight - this.sdkObject.menuButtonHeight);
      }
      Log.d("======param_menu.x2222", "" + GameSdkObject.getMenuParams(this.sdkObject).x);
      Log.d("======param_menu.y2222", "" + GameSdkObject.getMenuParams(this.sdkObject).y);
      // Only a short tap under 200 ms that isn't a double click opens the user centre; drags just
      // snap.
      if ((pressDuration < 200L) && (!GameSdkObject.MyUtils.isFastDoubleClick())) {
        GameSdkObject.showUserCenterDialog(this.sdkObject, this.sdkObject.getParentActivity());
      }
      GameSdkObject.getWindowManager(this.sdkObject).updateViewLayout(GameSdkObject.getMenuView(this.sdkObject), GameSdkObject.getMenuParams(this.sdkObject));
      break;
    }
    case 2: 
    {
      // 51 is Gravity.TOP | Gravity.LEFT. With any other gravity x is measured from the right
      // edge, so it is mirrored.
      if (GameSdkObject.getMenuParams(this.sdkObject).gravity == 51)
      {
        if (event.getRawX() < this.sdkObject.menuButtonWidth / 2) {
          GameSdkObject.getMenuParams(this.sdkObject).x = 0;
        } else {
          GameSdkObject.getMenuParams(this.sdkObject).x = ((int)event.getRawX() - this.sdkObject.menuButtonWidth / 2);
        }
      }
      else if (event.getRawX() < this.sdkObject.menuButtonWidth / 2) {
        GameSdkObject.getMenuParams(this.sdkObject).x = this.sdkObject.screenWidth;
      } else {
        GameSdkObject.getMenuParams(this.sdkObject).x = (this.sdkObject.screenWidth - ((int)event.getRawX() + this.sdkObject.menuButtonWidth / 2));
      }
      Log.d("Move param_menu.x", "" + GameSdkObject.getMenuParams(this.sdkObject).x);
      // Centres the button on the finger vertically.
      GameSdkObject.getMenuParams(this.sdkObject).y = ((int)event.getRawY() - this.sdkObject.menuButtonHeight / 2);
      GameSdkObject.getWindowManager(this.sdkObject).updateViewLayout(GameSdkObject.getMenuView(this.sdkObject), GameSdkObject.getMenuParams(this.sdkObject));
      break;
    }
    default: 
      break;
    }
    // Returns false so the touch is not consumed here.
    return false;
  }
}
