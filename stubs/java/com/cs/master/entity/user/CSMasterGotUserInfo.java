package com.cs.master.entity.user;

/**
 * Stand-in for the CS Master host SDK (which cannot be had): the user the host's server knows for a channel
 * login; extra is a JSON object with accid, account and session.
 */
public class CSMasterGotUserInfo {

	private final String userName;
	private final String register_time;
	private final int pay_times;
	private final String extra;

	public CSMasterGotUserInfo(String userName, String register_time, int pay_times, String extra) {
		this.userName = userName;
		this.register_time = register_time;
		this.pay_times = pay_times;
		this.extra = extra;
	}

	public String getUserName() {
		return userName;
	}

	/** Seconds since 1970 at which the host's server first saw this user. */
	public String getRegister_time() {
		return register_time;
	}

	public int getPay_times() {
		return pay_times;
	}

	public String getExtra() {
		return extra;
	}
}
