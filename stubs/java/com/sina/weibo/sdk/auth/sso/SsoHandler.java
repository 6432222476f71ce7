package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

/**
 * Stand-in for the Weibo sign-in SDK's single sign-on handler (com.sina.weibo.sdk, which cannot be had in
 * this form); the sign-in service is not rebuilt.
 */
public class SsoHandler {

	/** This stand-in starts no Weibo authorization, so no result is ever pending. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
