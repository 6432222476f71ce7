package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, which cannot be had): what the app's
 * wxapi.WXEntryActivity implements to hear WeChat's answers through IWXAPI.handleIntent.
 */
public interface IWXAPIEventHandler {

	void onResp(BaseResp resp);
}
