/*
 * Handles the reply to an access token request for a TudouShare. A token that isValid is stored on
 * the uploader and reported as 1000 with its fields in a Bundle. An invalid token reports 1001
 * with no values, and a RequestException reports 1001 with its message decoded as URL parameters.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.upload.http.ResponseCallback;
import com.cysaza.bianjixingpad.share.oauth.AccessToken;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

class UploadResultListener implements ResponseCallback {

	final TudouShare uploader;

	UploadResultListener(TudouShare dc) {
		uploader = dc;
	}

	@Override
	public void onError(RequestException e) {
		Bundle values = OAuthUtil.decodeUrl(e.getMessage());
		uploader.notifyResult(1001, values, null);
	}

	@Override
	public void onSuccess(String response) {
		AccessToken tk = new AccessToken(response, true);
		if (tk.isValid()) {
			uploader.accessToken = tk;
			Bundle values = OAuthUtil.toBundle(tk);
			uploader.notifyResult(1000, values, null);
		} else {
			uploader.notifyResult(1001, null, null);
		}
	}
}
