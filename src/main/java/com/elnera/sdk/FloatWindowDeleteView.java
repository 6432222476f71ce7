/*
 * Inflates the delete-area layout into this LinearLayout and exposes its three child views through
 * getters.
 */
package com.elnera.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 拖动悬浮窗时屏幕底部的删除区域（布局 zq_float_window_delete）。
 */
public class FloatWindowDeleteView extends LinearLayout {

	private final LinearLayout linearLayout;
	private final ImageView imageView;
	private final TextView textView;

	public FloatWindowDeleteView(Context context) {
		super(context);
		// Inflating with this view as root attaches the layout's views beneath it, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "zq_float_window_delete"), this);
		// An id that is missing from the host resources resolves to 0, which leaves the field
		// null.
		linearLayout = (LinearLayout) findViewById(MResource.getIdByName(context, "id", "delete_layout"));
		imageView = (ImageView) findViewById(MResource.getIdByName(context, "id", "delete_imageview"));
		textView = (TextView) findViewById(MResource.getIdByName(context, "id", "delete_textview"));
	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTextView() {
		return textView;
	}
}
