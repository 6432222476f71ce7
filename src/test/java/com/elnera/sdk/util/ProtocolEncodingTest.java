/*
 * Checks the encodings shared with the server and the stored passwords: AES decoding of the
 * handshake answer, SHA-1 and MD5 hex digests, the picture-address fallback and the 3DES round
 * trip of a saved password.
 */
package com.elnera.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.elnera.sdk.net.HttpUtil;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encodings shared with the Elnera server and the stored passwords. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolEncodingTest {

	@Test
	public void decodesAnAnswerEncryptedTheServersWay() throws Exception {
		String key16 = "0123456789abcdef";
		// The non-ASCII text checks that decoding turns the bytes back as UTF-8.
		String json = "{\"public_key\":\"pk-公钥\",\"secret_key\":\"abcdefghijklmnopqrstuvwxyz\"}";
		// AES in ECB mode with PKCS5 padding and a 16-byte key, then Base64, is the encryption
		// decodeInitResponse must undo.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16.getBytes("UTF-8"), "AES"));
		String body = Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes("UTF-8")));

		assertEquals(json, AesBase64.decodeInitResponse(body, key16));
	}

	@Test
	public void signatureAndPasswordDigestsAreLowercaseHexOfUtf8() {
		String text = "1.0name=帐号&adverinfo=rw";
		// Both digests are lowercase hex of the UTF-8 bytes: 40 characters for SHA-1, 32 for MD5.
		assertEquals("2932631fba469ab27d7975dc3087113f013d7a71", Sha1.elneRa_SHA1(text));
		assertEquals("649240f1dddc8ce468e4db8f39f4cd05", MD5.elneRa_MD5(text));
	}

	@Test
	public void aPictureAddressThatIsMalformedOrMissingComesBackAsIs() {
		// A bare file name without a host is returned unchanged.
		assertEquals("ad.png", HttpUtil.elneRa_LoadPic("ad.png"));
		// The full address of a picture the server does not have comes back unchanged too.
		String missing = HttpUtil.elneRa_GetAdvertUrl("none.png");
		assertEquals(missing, HttpUtil.elneRa_LoadPic(missing));
	}

	@Test
	public void storedPasswordRoundTripsAndNoSavedPasswordDecryptsToEmpty() {
		String password = "Pass_word123";
		String stored = ZQSDK_3DesKey.DES3_encrypt(password);

		assertNotEquals(password, stored);
		assertEquals(password, ZQSDK_3DesKey.DES3_Decrypt(stored));
		// An empty stored value decrypts to an empty password.
		assertEquals("", ZQSDK_3DesKey.DES3_Decrypt(""));
	}
}
