/*
 * Checks that AccessTokenKeeper reads the handshake keys from the networkInitInfo preferences,
 * written with the keys publicKey and secretKey, and that cleanAccessToken removes them so a new
 * keeper reports no init state.
 */
package com.elnera.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessTokenKeeperTest {

	@Test
	public void handshakeKeysAsHttpUtilStoresThemUntilCleaned() {
		Context context = RuntimeEnvironment.getApplication();
		// A fresh application has no stored keys.
		assertFalse(new AccessTokenKeeper(context).getInitState());

		// As HttpUtil.elneRa_AnalyticalInitData stores the Handshake answer.
		SharedPreferences.Editor editor = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE).edit();
		editor.putString("publicKey", "public-1");
		editor.putString("secretKey", "secret-0123456789");
		// commit writes synchronously, so the keeper built next reads the keys.
		editor.commit();

		AccessTokenKeeper keeper = new AccessTokenKeeper(context);
		assertTrue(keeper.getInitState());
		assertEquals("public-1", keeper.getPublicKey());
		assertEquals("secret-0123456789", keeper.getSecretKey());

		// After cleaning, a new keeper built on the same context reports no keys.
		keeper.cleanAccessToken();
		assertFalse(new AccessTokenKeeper(context).getInitState());
	}
}
