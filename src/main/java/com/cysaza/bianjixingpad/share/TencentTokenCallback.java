/*
 * Handles the reply to the Tencent code-for-token request. The AccessToken is built with false,
 * where the Sina and Renren callbacks pass true. A valid token is stored on the owner with the
 * dialog's openid and reported as 1000 with its Bundle form. Otherwise 1001 is reported, carrying
 * the decoded error message when the request itself failed.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.upload.http.ResponseCallback;
import com.cysaza.bianjixingpad.share.oauth.AccessToken;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

class TencentTokenCallback implements ResponseCallback {
	final TencentShare owner;	
	private final String openId;
	
	TencentTokenCallback(TencentShare owner, String openId) {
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
		AccessToken token = new AccessToken(response, false);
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
