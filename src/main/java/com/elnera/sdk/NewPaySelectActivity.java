/*
 * startMe stores account, area, remark and callback in static fields that onCreate and pay read
 * later, so it must run before the activity starts. onCreate wires buttons btn1 to btn6 to the
 * WAYS entries by index and hides each button whose getPayShowList slot is 0. pay either sends the
 * order request through ElneraSDK.PayURLlistener and closes this screen, or sets ElneraSDK.iSelect
 * and opens PayActivity.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.util.CusProcessDialog;

import java.net.URLEncoder;

/**
 * 支付方式选择：按 getPayWay 的结果（Users.getPayShowList：支付宝、微信、移动、神州行、联通、QQ）显示各方式。
 * 选支付宝且 Users.getZfb() 开启时由支付宝客户端（PayTask）支付，其余打开充值页面（HttpUtil.getPayUrl，
 * select 为所选方式，微信在 Users.getWx() 关闭时为 wxh5）；关闭本界面时回调 payFinish(PAY_CANCLE)。
 */
public class NewPaySelectActivity extends Activity {

	static String payAccount, payAreaId, payRemark;
	static ElneraSDKInterface payCallBack;
	/**
	 * Indexes line up: WAYS[i] belongs to button btn(i+1) and to payShowList[i], so getPayShowList
	 * needs at least six entries.
	 */
	private static final String[] WAYS = { "zfbmoilebank", "wx", "pompmobile", "szx", "lt", "qq" };

	public static void startMe(Context context, String account, String areaId, String remark,
			ElneraSDKInterface callback) {
		payAccount = account;
		payAreaId = areaId;
		payRemark = remark;
		payCallBack = callback;
		context.startActivity(new Intent(context, NewPaySelectActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(MResource.getIdByName(this, "layout", "new_pay_select_activity"));
		int[] payShowList = Users.getPayShowList();
		for (int i = 0; i < WAYS.length; i++) {
			final int way = i;
			View btn = findViewById(MResource.getIdByName(this, "id", "btn" + (i + 1)));
			// For example, payShowList {1,0,…} shows btn1 and hides btn2.
			btn.setVisibility(payShowList[i] != 0 ? View.VISIBLE : View.GONE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pay(way);
				}
			});
		}
		findViewById(MResource.getIdByName(this, "id", "close1")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		// Both the back key and the close1 button report PAY_CANCLE. The finish in pay does not
		// pass through here, so starting a payment reports no cancel.
		payCallBack.payFinish(ElneraSDK.PAY_CANCLE);
	}

	private void pay(int way) {
		// Only way 0 with a non-zero getZfb takes this path. Way 0 with getZfb 0 goes to the page
		// like the others.
		if (way == 0 && Users.getZfb() != 0) {
			// 支付宝客户端：取订单信息后由 ElneraSDK.PayURLlistener 调起 PayTask，失败时回到本界面
			ElneraSDK.payDialog = new CusProcessDialog(ElneraSDK.activity, "加载中...", false);
			ElneraSDK.payDialog.show();
			// The remark is URL-encoded here with the platform default charset, while getPayUrl
			// receives it unencoded.
			HttpUtil.elneRa_DoGet(HttpUtil.ElneRa_PayUrl(payAccount, ElneraSDK.getGameId(this), payAreaId,
					ElneraSDK.getAdvertInfo(this), LoginDialogDefault.thirdType, URLEncoder.encode(payRemark)),
					new ElneraSDK.PayURLlistener());
			// The activity finishes at once, and the progress dialog belongs to
			// ElneraSDK.activity, not to this activity.
			finish();
		} else {
			// For example, way 1 with getWx 0 selects "wxh5", and way 2 selects "pompmobile".
			ElneraSDK.iSelect = way == 1 && Users.getWx() == 0 ? "wxh5" : WAYS[way];
			// The base URL can be overridden with the system property elnera.pay.url. This
			// activity stays open beneath PayActivity.
			PayActivity.startMe(this, HttpUtil.getPayUrl(this,
					System.getProperty("elnera.pay.url", "https://m.sdkvendor.example") + "/pay/toPayModel/",
					payAccount, payAreaId, payRemark, LoginDialogDefault.thirdType), payCallBack);
		}
	}
}
