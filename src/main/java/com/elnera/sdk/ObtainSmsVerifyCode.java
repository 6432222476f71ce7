/*
 * A ContentObserver on the SMS provider that is registered by setOnSmsCodeReceivedListener and
 * runs on the main looper. Each change reads the body of the newest inbox message. After one
 * delivery the observer unregisters itself, so setOnSmsCodeReceivedListener must be called again
 * to keep watching.
 */
package com.elnera.sdk;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取短信验证码：设置监听后观察短信，收到带4-6位数字的新短信时把数字交给监听（读取失败时为空串），
 * 之后不再观察；不带验证码的短信不理会。
 */
public class ObtainSmsVerifyCode extends ContentObserver {

	public interface SmsCodeReceivedListener {
		void onSmsCodeReceived(String smsContent);
	}

	private final Context context;
	private SmsCodeReceivedListener listener;

	public ObtainSmsVerifyCode(Context context) {
		super(new Handler(Looper.getMainLooper()));
		this.context = context;
	}

	public void setOnSmsCodeReceivedListener(SmsCodeReceivedListener listener) {
		this.listener = listener;
		context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, this);
	}

	@Override
	public void onChange(boolean selfChange) {
		String code = "";
		try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc")) {
			if (cursor != null && cursor.moveToFirst()) {
				// Takes the first run of 4 to 6 digits. A longer run gives its first six, so
				// "1234567" yields "123456".
				Matcher matcher = Pattern.compile("\\d{4,6}").matcher(cursor.getString(0));
				if (!matcher.find()) {
					// Returning keeps the observer registered, and try-with-resources still closes
					// the cursor.
					return; // 不是验证码短信，继续观察
				}
				code = matcher.group();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when the inbox is empty or the query throws, in which case "" is delivered.
		context.getContentResolver().unregisterContentObserver(this);
		listener.onSmsCodeReceived(code);
	}
}
