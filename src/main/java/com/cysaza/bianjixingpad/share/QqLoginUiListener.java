/*
 * Turns the QQ SDK login callbacks into AuthListener calls. It parses the token from the JSON
 * reply and stores it on the QqShareHandler before reporting it as a Bundle.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.share.oauth.AccessToken;
import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;
import com.cysaza.bianjixingpad.share.oauth.RequestError;

import org.json.JSONObject;

class QqLoginUiListener implements IUiListener {
	AuthListener listener;
	final QqShareHandler weiboQqShareHandler;

	public QqLoginUiListener(QqShareHandler _weiboQqShareHandler,
			AuthListener listener) {
		weiboQqShareHandler = _weiboQqShareHandler;
		this.listener = listener;
	}

	/**
	 * Cancel and error both produce the same empty RequestError, so the listener cannot tell them
	 * apart.
	 */
	@Override
	public void onCancel() {
		listener.onError(new RequestError("", 0, ""));
	}

	@Override
	public void onComplete(JSONObject response) {
		MediaConfig.logEvent(QqShareHandler.tag,
				"LoginUiListener onComplete json=" + response.toString());
		try {
			String accessToken = response.optString("access_token");
			String openId = response.optString("openid");
			// optString gives an empty string when expires_in is absent, so parseLong throws and
			// the catch below reports an error instead of a token.
			long expires = Long.parseLong(response.optString("expires_in"));
			// The token is stored on the handler before the listener runs, so the listener can
			// already read it from there.
			weiboQqShareHandler.accessToken = new AccessToken(accessToken,
					openId, expires);
			Bundle bundle = OAuthUtil.toBundle(weiboQqShareHandler.accessToken);
			listener.onComplete(bundle);
		} catch (Exception e) {
			MediaConfig.logError(QqShareHandler.tag,
					" LoginUiListener onComplete, err=" + e.toString());
			listener.onError(new RequestError("", 0, ""));
		}
	}

	@Override
	public void onError(UiError error) {
		listener.onError(new RequestError("", 0, ""));
	}
}
