package com.elnera.sdk.util;

import com.beldaza.utils.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding, Base64 text) for the passwords the SDK keeps in its preferences and
 * in the SD-card file. A value that cannot be handled, such as a password never saved (""), gives "".
 */
public class ZQSDK_3DesKey {
	// The SDK's own fixed 24-byte key for the passwords it keeps on the device.
	private static final String KEY = "zqsdk.elnera.3des.key.24";

	public static String DES3_encrypt(String plainText) {
		try {
			// Any failure gives "" instead of throwing.
			return Base64.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String DES3_Decrypt(String cipherText) {
		if (cipherText == null || "".equals(cipherText)) {
			return "";
		}
		try {
			// A text that DES3_encrypt did not make gives "" through the catch, never an
			// exception.
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// DESede needs a 24-byte key; KEY is 24 ASCII characters, so its UTF-8 bytes are 24 too.
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "DESede"));
		return cipher;
	}
}
