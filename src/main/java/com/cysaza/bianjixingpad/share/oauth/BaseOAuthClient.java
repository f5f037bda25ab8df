package com.cysaza.bianjixingpad.share.oauth;

import android.content.Context;
import android.os.Bundle;

/**
 * Common part of the share clients: the service's addresses and app keys, the token and the
 * listener of the login in progress.
 */
public class BaseOAuthClient {

	public String oauthUrl;
	public String apiUrl;
	public String clientId;
	public String clientSecret;
	public String redirectUrl;

	/** Set by login. */
	public Context appContext;
	public AccessToken accessToken;

	protected AuthListener authListener;

	public BaseOAuthClient() {
	}

	/** Remembers the context and the listener; subclasses then start their own flow. */
	public void login(Context context, AuthListener listener) {
		appContext = context;
		authListener = listener;
	}

	/**
	 * Reports the login result to the listener given to login: 1000 is success (values are the
	 * token's), anything else a failure, reported as the exception when one is given, else as an
	 * error built from values ("error_description" or "error").
	 */
	public void notifyResult(int code, Bundle values, RequestException exception) {
		AuthListener listener = authListener;
		if (listener == null) {
			return;
		}
		if (code == 1000) {
			listener.onComplete(values);
		} else if (exception != null) {
			listener.onException(exception);
		} else {
			String message = "";
			if (values != null) {
				message = values.getString("error_description", values.getString("error", ""));
			}
			listener.onError(new RequestError(message, code, ""));
		}
	}

	/** Restores a saved token; expireTime is as given by getTokenExpire. */
	public boolean setToken(String token, long expireTime) {
		return setToken(token, null, expireTime);
	}

	public boolean setToken(String token, String openId, long expireTime) {
		AccessToken t = new AccessToken(token, openId, 0);
		t.expiresTime = expireTime;
		accessToken = t;
		return t.isValid();
	}

	public boolean isAuthorized() {
		return accessToken != null && accessToken.isValid();
	}

	public void clearToken() {
		accessToken = null;
	}

	public String getAccessToken() {
		return accessToken == null ? "" : accessToken.getToken();
	}

	/** When the token runs out, in ms since 1970 (0 = no expiry given). */
	public long getTokenExpire() {
		return accessToken == null ? 0 : accessToken.expiresTime;
	}

	public String getOpenId() {
		return accessToken == null || accessToken.getOpenId() == null ? "" : accessToken.getOpenId();
	}
}
