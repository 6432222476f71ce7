package com.cs.master.entity.pay;

/**
 * Stand-in for the CS Master host SDK (which cannot be had): the order the host's server made; ext is a
 * JSON object with create_time, ext, sign, plat_order and notice_url.
 */
public class CSMasterGotPayInfo {

	private final String orderId;
	private final String ext;

	public CSMasterGotPayInfo(String orderId, String ext) {
		this.orderId = orderId;
		this.ext = ext;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getExt() {
		return ext;
	}
}
