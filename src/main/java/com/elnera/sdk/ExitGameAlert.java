/*
 * Builds and shows a non-cancelable dialog in the host's edit_AlertDialog_style. Its ok and cancle
 * buttons each dismiss the dialog before calling the callback.
 */
package com.elnera.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 退出游戏确认框：确定回调 exitGameFinish，取消回调 exitGameCancel。登录方式（SDK_TYPE）为0时用 zq_exitgame，
 * 否则用 sy_exitgame。
 */
public class ExitGameAlert {

	public static void showTheAlert(Context context, final ElneraSDKInterface callback) {
		final Dialog dialog = new Dialog(context, MResource.getIdByName(context, "style", "edit_AlertDialog_style"));
		// Both layouts must contain views named ok and cancle, otherwise findViewById returns
		// null.
		dialog.setContentView(MResource.getIdByName(context, "layout",
				ElneraSDK.getloginType(context) == 0 ? "zq_exitgame" : "sy_exitgame"));
		// Back and outside touches do not close the dialog, so only the two buttons can end it.
		dialog.setCancelable(false);
		dialog.findViewById(MResource.getIdByName(context, "id", "ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.exitGameFinish();
			}
		});
		dialog.findViewById(MResource.getIdByName(context, "id", "cancle")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.exitGameCancel();
			}
		});
		dialog.show();
	}
}
