package com.elnera.sdk.util;

import java.security.MessageDigest;

/**
 * SHA-1 of a text's UTF-8 bytes, in lowercase hex (the signature and password fields of the Elnera
 * requests).
 */
public class Sha1 {

	public static String elneRa_SHA1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				// & 0xff keeps each byte to two digits: the 20 bytes of SHA-1 give 40 hex
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must provide SHA-1 and UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
