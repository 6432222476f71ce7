package com.cs.master.utils;

import android.app.Activity;

import com.cs.master.callback.CSMasterSwitchPayCallBack;
import com.cs.master.entity.pay.CSMasterCpPayInfo;

/**
 * Stand-in for the CS Master host SDK's pay switch (which cannot be had).
 */
public class CSMasterUtil {

	public static final int PAY_HOST = 1;
	public static final int PAY_CHANNEL = 2;

	/**
	 * A user whom the host's server knows (a name and a register time from login) pays through the channel;
	 * anyone else is sent to the host's own pay, which this stand-in does not have.
	 */
	public static void trigger(Activity activity, String channel, String userName, long registerTime,
			int payTimes, CSMasterCpPayInfo payInfo, CSMasterSwitchPayCallBack callBack) {
		boolean known = userName != null && !userName.isEmpty() && registerTime > 0;
		callBack.onSwitch(known ? PAY_CHANNEL : PAY_HOST);
	}
}
