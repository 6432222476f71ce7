package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, which cannot be had): a request an app sends to WeChat.
 */
public abstract class BaseReq {
}
