package com.elnera.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elnera.sdk.MResource;

/**
 * The modal "loading" dialog: a turning image and the message. cancelable lets the back key close
 * it. dismiss() may be called from any thread.
 */
public class CusProcessDialog extends Dialog {

	public CusProcessDialog(Context context, String message, boolean cancelable) {
		super(context, MResource.getIdByName(context, "style", "edit_AlertDialog_style"));
		setContentView(MResource.getIdByName(context, "layout", "zq_loading_process_dialog_anim"));
		((TextView) findViewById(MResource.getIdByName(context, "id", "loading_text"))).setText(message);
		// The animation starts once, here in the constructor, before the dialog is shown.
		findViewById(MResource.getIdByName(context, "id", "img")).startAnimation(
				AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "zq_loading_anim")));
		setCancelable(cancelable);
		// A touch outside never closes it, even when cancelable is true; only the back key can.
		setCanceledOnTouchOutside(false);
	}
}
