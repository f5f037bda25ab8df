/*
 * Handles the reply to the Sina code-for-token request. A valid AccessToken parsed from the body
 * is stored on the owner, given the openid captured from the dialog, and reported with 1000 and
 * its Bundle form. An invalid token reports 1001 with no data, and a failed request reports 1001
 * with the decoded error message.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.upload.http.ResponseCallback;
import com.cysaza.bianjixingpad.share.oauth.AccessToken;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

class SinaTokenCallback implements ResponseCallback {
	final SinaShare owner;	
	private final String openId;
	
	SinaTokenCallback(SinaShare owner, String openId) {
		this.owner = owner;
		this.openId = openId;
	}
	
	@Override
	public void onError(RequestException e) {
		Bundle error = OAuthUtil.decodeUrl(e.getMessage());
		owner.notifyResult(1001, error, null);
	}

	@Override
	public void onSuccess(final String response) {
		AccessToken token = new AccessToken(response, true);
		if(token.isValid()) {
			owner.accessToken = token;
			owner.accessToken.setOpenId(openId);
			Bundle result = OAuthUtil.toBundle(token);
			owner.notifyResult(1000, result, null);
		} else {
			owner.notifyResult(1001, null, null);
		}
	}
}
