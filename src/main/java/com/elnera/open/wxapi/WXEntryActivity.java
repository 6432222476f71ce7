/*
 * Receives WeChat's answer to an authorization request. onCreate loads the WeChat settings, lets
 * the WeChat API dispatch the launching intent to this handler, and then finishes. onResp acts
 * only on a successful SendAuth answer and passes the code to each matching login page that is
 * visible.
 */
package com.elnera.open.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnera.sdk.LoginDialogDefault;
import com.elnera.sdk.LoginDialogDefaultFrament;
import com.elnera.sdk.SyLoginDialogDefaultFrament;
import com.elnera.sdk.SyLoginDialogDefaultFrament1;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信授权的回调页面（清单中以 <包名>.wxapi.WXEntryActivity 的别名打开）：授权成功时把 code 交给
 * 登录框中显示的登录页面（Sy/Sy1/LoginDialogDefaultFrament）的 wxDoLogin 换取 access_token 并登录，然后关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The constructor fills the static WeChatConstants fields from the properties file, so it
		// must run before APP_ID is read on the next line.
		new WeChatConstants(this);
		WXAPIFactory.createWXAPI(this, WeChatConstants.APP_ID, false).handleIntent(getIntent(), this);
		// The activity finishes right after dispatching, so it only relays the answer.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 is the WeChat SDK's success code. Cancelled or denied answers, and answers
		// that are not SendAuth answers, are ignored.
		if (resp.errCode == 0 && resp instanceof SendAuth.Resp) {
			String code = ((SendAuth.Resp) resp).code;
			// 交给登录框中显示的、发出授权请求的登录页面
			for (Fragment shown : LoginDialogDefault.fm.getFragments()) {
				// Each branch also requires isVisible, so a page that is held by the fragment
				// manager but hidden gets no code.
				if (shown instanceof SyLoginDialogDefaultFrament && shown.isVisible()) {
					SyLoginDialogDefaultFrament.wxDoLogin(code);
				} else if (shown instanceof SyLoginDialogDefaultFrament1 && shown.isVisible()) {
					SyLoginDialogDefaultFrament1.wxDoLogin(code);
				} else if (shown instanceof LoginDialogDefaultFrament && shown.isVisible()) {
					LoginDialogDefaultFrament.wxDoLogin(code);
				}
			}
		}
	}
}
