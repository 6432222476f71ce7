package com.tencent.mm.sdk.openapi;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, which cannot be had); the sign-in service is not
 * rebuilt. Its IWXAPI plays the WeChat app's part: the user grants every sign-in request at once, and the
 * answer, a fresh one-time code with the request's state, starts the app's
 * {@code <package>.wxapi.WXEntryActivity}, whose handleIntent hands it to the app's handler.
 */
public class WXAPIFactory {

	private static final String EXTRA_CODE = "wxapi_sendauth_code";
	private static final String EXTRA_STATE = "wxapi_sendauth_state";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(context);
	}

	private static class WXAPI implements IWXAPI {

		private final Context context;

		WXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof SendAuth.Req)) {
				return false;
			}
			String packageName = context.getPackageName();
			Intent intent = new Intent().setClassName(packageName, packageName + ".wxapi.WXEntryActivity")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""))
					.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.code = intent.getStringExtra(EXTRA_CODE);
			resp.state = intent.getStringExtra(EXTRA_STATE);
			handler.onResp(resp);
			return true;
		}
	}
}
