package com.elnera.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings files in assets, the phone's SIM data, and the picture of a new account's credentials.
 */
public class PropertiesUtil {

	/** The properties file of that name in assets; empty when it cannot be read. */
	public static Properties getProperties(Context context, String fileName) {
		Properties properties = new Properties();
		try {
			// A missing file ends in the catch, and the caller gets the empty Properties.
			InputStream in = context.getAssets().open(fileName);
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

	/** The SIM's phone number, "" when it is unknown or may not be read. */
	public static String getPhoneNum(Context context) {
		try {
			// getLine1Number may give null, and it throws SecurityException without the
			// phone-state permission.
			String number = telephony(context).getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static boolean isCanUseSim(Context context) {
		// Only SIM_STATE_READY counts; an absent, locked or unknown SIM gives false.
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** The device's IMEI, "" when it is unknown or may not be read. */
	public static String getImeiNum(Context context) {
		try {
			// getDeviceId may give null, and it throws SecurityException without the phone-state
			// permission.
			String imei = telephony(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Writes the account and password on the assets image and saves it to the gallery, so that the
	 * player keeps the credentials of an account made for him.
	 */
	public static void saveViewToLocal(Context context, String assetImage, String account, String password) {
		try {
			InputStream in = context.getAssets().open(assetImage);
			// A Canvas cannot draw on the immutable decoded bitmap, hence the mutable copy; an
			// unreadable image gives null and ends in the catch.
			Bitmap bitmap = BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
			in.close();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			// The text is an eighth of the image height: an image 400 px high gets 50 px text.
			paint.setTextSize(bitmap.getHeight() / 8f);
			Canvas canvas = new Canvas(bitmap);
			// Both lines start a tenth in from the left, with their baselines at 40% and 70% of
			// the height.
			canvas.drawText("帐号：" + account, bitmap.getWidth() / 10f, bitmap.getHeight() * 0.4f, paint);
			canvas.drawText("密码：" + password, bitmap.getWidth() / 10f, bitmap.getHeight() * 0.7f, paint);
			// The account name is both the title and the description of the saved picture.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, account, account);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
