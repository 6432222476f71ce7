package com.elnera.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elnera.sdk.MResource;

/**
 * The auto-login dialog: the saved account (accountType, currentAccount), the progress text
 * (loadingText), a tip with its image (autoLoginTip, autoLoginImg) and the "switch account" button
 * (switchAccount). The callers fill the views and handle the button.
 */
public class AutoLoginDialog {

	/**
	 * Only the loading text is set here; the account, tip and button views stay as the layout has
	 * them until the caller fills them.
	 */
	public static Dialog createLoadingDialog(Context context, String message) {
		Dialog dialog = new Dialog(context, MResource.getIdByName(context, "style", "edit_AlertDialog_style"));
		dialog.setContentView(MResource.getIdByName(context, "layout", "zq_auto_login_dialog"));
		((TextView) dialog.findViewById(MResource.getIdByName(context, "id", "loadingText"))).setText(message);
		// The back key cannot close it, so the caller must always dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}
}
