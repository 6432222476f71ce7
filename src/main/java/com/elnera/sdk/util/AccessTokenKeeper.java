package com.elnera.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The keys of the Handshake (network init) answer, which HttpUtil.elneRa_AnalyticalInitData stores
 * in the preferences "networkInitInfo". Every signed request reads them from here.
 */
public class AccessTokenKeeper {
	private final SharedPreferences spNetworkInitInfo;

	public AccessTokenKeeper(Context context) {
		// MODE_PRIVATE keeps these keys readable by this app only.
		spNetworkInitInfo = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE);
	}

	public String getPublicKey() {
		// Gives "" when the key was never stored or has been cleared.
		return spNetworkInitInfo.getString("publicKey", "");
	}

	public String getSecretKey() {
		return spNetworkInitInfo.getString("secretKey", "");
	}

	/** True once the Handshake keys are stored; false means the Handshake has to run first. */
	public boolean getInitState() {
		// Both keys must be present; one key alone still counts as not initialised.
		return !"".equals(getPublicKey()) && !"".equals(getSecretKey());
	}

	/** Forgets the keys (the server no longer accepts them), so the next login runs the Handshake again. */
	public void cleanAccessToken() {
		// commit() writes before returning, so the next getInitState() is already false.
		spNetworkInitInfo.edit().remove("publicKey").remove("secretKey").commit();
	}
}
