package com.elnera.sdk.util;

import java.security.MessageDigest;

/**
 * MD5 of a text's UTF-8 bytes, in lowercase hex (the password fields of the Elnera requests).
 */
public class MD5 {

	public static String elneRa_MD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// & 0xff turns the signed byte into 0..255, so -1 prints as "ff"; 16 bytes give 32
				// hex digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must provide MD5 and UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
