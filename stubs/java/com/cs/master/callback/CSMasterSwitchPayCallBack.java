package com.cs.master.callback;

/**
 * Stand-in for the CS Master host SDK (which cannot be had): told the pay route that CSMasterUtil.trigger
 * chose (2 is the channel's).
 */
public interface CSMasterSwitchPayCallBack {

	void onSwitch(int payType);
}
