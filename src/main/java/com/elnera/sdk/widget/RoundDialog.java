/*
 * Builds a two-button confirmation dialog whose style, layout and view ids are all looked up by
 * name through MResource. The Builder only collects texts and listeners; create() sets the layout,
 * fills the title and message and wires both buttons. A click hands the dialog and its
 * DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE constant to the stored listener, so one
 * listener can serve both buttons. The click code never dismisses the dialog, so a listener has to
 * do that itself.
 */
package com.elnera.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnera.sdk.MResource;

/**
 * A confirmation dialog with a title, a message and two buttons, made with its Builder. A button
 * hands the dialog itself to its listener.
 */
public class RoundDialog extends Dialog {

	/**
	 * Only the theme is set here; the content view and its texts are set later by
	 * Builder.create().
	 */
	public RoundDialog(Context context) {
		super(context, MResource.getIdByName(context, "style", "edit_AlertDialog_style"));
	}

	public static class Builder {
		private final Context context;
		private String title, message, negativeText, positiveText;
		private DialogInterface.OnClickListener negativeListener, positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		/**
		 * Any text left unset reaches setText as null and shows as empty; a listener left unset
		 * leaves that button with no effect.
		 */
		public RoundDialog create() {
			RoundDialog dialog = new RoundDialog(context);
			dialog.setContentView(MResource.getIdByName(context, "layout", "zq_round_dialog_layout"));
			((TextView) dialog.findViewById(id("title"))).setText(title);
			((TextView) dialog.findViewById(id("message"))).setText(message);
			button(dialog, "negativeButton", negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			button(dialog, "positiveButton", positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			return dialog;
		}

		/**
		 * The parameters are final because the anonymous click listener captures dialog, listener
		 * and which.
		 */
		private void button(final RoundDialog dialog, String name, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id(name));
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener is allowed: the click is then ignored and the dialog stays
					// open.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}

		/**
		 * Resolves a view id by its name in the builder's context, the same lookup used for the
		 * style and layout.
		 */
		private int id(String name) {
			return MResource.getIdByName(context, "id", name);
		}
	}
}
