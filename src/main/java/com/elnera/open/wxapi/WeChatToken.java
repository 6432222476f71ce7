package com.elnera.open.wxapi;

/**
 * A WeChat OAuth token: openid, access and refresh token, and its lifetime in seconds (expires_in).
 */
public class WeChatToken {
	private final String openid;
	private final String accessToken;
	private final String refreshToken;
	/**
	 * Holds expires_in as given: a lifetime in seconds, not a point in time, e.g. 7200 for two
	 * hours.
	 */
	private final long expiresTime;

	public WeChatToken(String openid, String accessToken, String refreshToken, long expiresTime) {
		this.openid = openid;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresTime = expiresTime;
	}

	public String getOpenid() {
		return openid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
