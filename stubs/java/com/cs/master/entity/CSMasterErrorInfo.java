package com.cs.master.entity;

/**
 * Stand-in for the CS Master host SDK (which cannot be had): why a host call failed.
 */
public class CSMasterErrorInfo {

	private final int code;
	private final String msg;

	public CSMasterErrorInfo(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
