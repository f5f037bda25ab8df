package com.cysaza.bianjixingpad.share.oauth;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * An OAuth2 access token. expiresTime is the moment it runs out in ms since 1970 (0 = no expiry
 * given); the services send expires_in in seconds from now.
 */
public class AccessToken {

	String token = "";
	String openId;
	long expiresTime;

	/**
	 * Parses a token reply: JSON when json is true, else a URL form ("access_token=..&expires_in=..").
	 * A reply that cannot be parsed gives an invalid token.
	 */
	public AccessToken(String reply, boolean json) {
		if (reply == null) {
			return;
		}
		if (json) {
			try {
				JSONObject obj = new JSONObject(reply);
				token = obj.optString("access_token");
				openId = obj.has("openid") ? obj.optString("openid") : null;
				setExpiresIn(obj.optLong("expires_in"));
			} catch (Exception e) {
				token = "";
			}
		} else {
			Bundle values = OAuthUtil.decodeUrl(reply);
			token = values.getString("access_token", "");
			openId = values.getString("openid");
			try {
				setExpiresIn(Long.parseLong(values.getString("expires_in", "0")));
			} catch (NumberFormatException e) {
				expiresTime = 0;
			}
		}
	}

	public AccessToken(String token, String openId, long expiresIn) {
		this.token = token == null ? "" : token;
		this.openId = openId;
		setExpiresIn(expiresIn);
	}

	private void setExpiresIn(long seconds) {
		expiresTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
	}

	/** True when there is a token and it has not run out. */
	public boolean isValid() {
		return token != null && token.length() > 0
				&& (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public String getToken() {
		return token;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
