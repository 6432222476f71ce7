package com.elnera.sdk.util;

import com.beldaza.utils.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the encrypted answers of the Elnera server: Base64 (standard alphabet) of an
 * AES/ECB/PKCS5Padding ciphertext, keyed with the UTF-8 bytes of a 16-character key.
 */
public class AesBase64 {

	/**
	 * key16 must give 16 UTF-8 bytes, i.e. 16 ASCII characters; a key of another length makes init
	 * throw.
	 */
	public static String decodeInitResponse(String body, String key16) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16.getBytes("UTF-8"), "AES"));
		// A body that is not Base64, or does not decrypt with this key, throws to the caller.
		return new String(cipher.doFinal(Base64.decode(body)), "UTF-8");
	}
}
