/*
 * Relays a third-party login result. In work mode 1 it takes the returned code, openid and openkey
 * and asks YoukuClient to exchange them for a token. In mode 0 it passes the values straight to
 * the wrapped listener. In every mode, errors and exceptions go to that listener.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.RequestError;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

// 第三方账号登陆的内部中转Listener;，先获取CODE码，再获得Token；
class LoginListener implements AuthListener {

	LoginListener(YoukuClient _youkuClient, int _workMode,
			AuthListener _listener) {
		youkuClient = _youkuClient;
		workMode = _workMode;
		listener = _listener;
	}

	private final AuthListener listener;
	private final int workMode;
	final YoukuClient youkuClient;

	@Override
	public void onComplete(Bundle values) {

		// Any mode other than 0 or 1 drops the completed result and calls no listener.
		if (1 == workMode) {
			String openCode = values.getString("code");
			String openId = values.getString("openid");
			String openKey = values.getString("openkey");

			YoukuClient.requestTokenAccess(youkuClient, openCode, openId, openKey);
		} else if (0 == workMode) {
			listener.onComplete(values);
		}
	}

	@Override
	public void onError(RequestError e) {
		listener.onError(e);
	}

	@Override
	public void onException(RequestException e) {
		listener.onException(e);
	}
}
