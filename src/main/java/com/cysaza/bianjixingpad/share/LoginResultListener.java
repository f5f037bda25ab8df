/*
 * Handles the reply to the token request. A reply that yields a valid AccessToken is stored on the
 * YoukuClient and reported as code 1000, with the token as a Bundle. An invalid token or a failed
 * request is reported as 1001.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.share.oauth.AccessToken;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;
import com.cysaza.bianjixingpad.share.oauth.RequestException;
import com.cysaza.bianjixingpad.upload.http.ResponseCallback;

class LoginResultListener implements ResponseCallback {

	LoginResultListener(YoukuClient _youkuClient) {
		youkuClient = _youkuClient;
	}

	final YoukuClient youkuClient;

	// 1000: 登陆成功, 1001: 登陆失败
	@Override
	public void onSuccess(String response) {
		AccessToken accessToken = new AccessToken(response, true);
		if (accessToken.isValid()) {
			youkuClient.accessToken = accessToken;
			Bundle values = OAuthUtil.toBundle(accessToken);
			youkuClient.notifyResult(1000, values, null);
		} else {
			youkuClient.notifyResult(1001, null, null);
		}
	}

	@Override
	public void onError(RequestException e) {
		// The exception message is decoded as URL-encoded parameters, so the server's error fields
		// reach the result listener as a Bundle.
		Bundle values = OAuthUtil.decodeUrl(e.getMessage());
		youkuClient.notifyResult(1001, values, null);
	}
}
