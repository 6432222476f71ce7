package com.elnera.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import java.io.InputStream;

/**
 * Puts an assets image on a button as its background (the float menu fades that background).
 */
public class showImageButton {

	public void showButton(Context context, ImageButton button, String assetImage) {
		try {
			InputStream in = context.getAssets().open(assetImage);
			// decodeStream gives null for data it cannot read; the button then keeps its old
			// background.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				// Passing the resources lets the drawable scale to the display density.
				button.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
