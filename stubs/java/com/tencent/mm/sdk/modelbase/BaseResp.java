package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, which cannot be had): WeChat's answer to a request;
 * errCode 0 is a success.
 */
public abstract class BaseResp {

	public int errCode;
}
