package com.elnera.open.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elnera.sdk.LoginDialogDefaultFrament;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信授权的回调页面（清单中以 <包名>.wxapi.WXEntryActivity 的别名打开）：授权成功时把 code 交给
 * LoginDialogDefaultFrament.wxDoLogin 换取 access_token 并登录，然后关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new WeChatConstants(this);
		WXAPIFactory.createWXAPI(this, WeChatConstants.APP_ID, false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0 && resp instanceof SendAuth.Resp) {
			LoginDialogDefaultFrament.wxDoLogin(((SendAuth.Resp) resp).code);
		}
	}
}
