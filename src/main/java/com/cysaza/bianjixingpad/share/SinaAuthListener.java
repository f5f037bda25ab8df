/*
 * Wraps a caller's AuthListener for the Sina authorization dialog, forwarding errors and
 * exceptions unchanged and routing a completed dialog by mode.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.RequestError;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

class SinaAuthListener implements AuthListener 
{
	final SinaShare owner;
	private final AuthListener listener;
	private final int requestMode;
		
	SinaAuthListener(SinaShare owner, int requestMode, AuthListener listener) {
		this.owner = owner;
		this.requestMode = requestMode;
		this.listener = listener;
	}
	
	@Override
	public void onComplete(Bundle values) {
		// Mode 1 passes code, openid and openkey to SinaShare.requestAccessToken instead of
		// calling the wrapped listener; mode 0 hands the raw values back; any other mode does
		// nothing.
		if (1 == requestMode) {
			String code = values.getString("code");
			String openid = values.getString("openid");
			String openkey = values.getString("openkey");
			owner.requestAccessToken(code,openid,openkey);
		} else if (0 == requestMode) {
			listener.onComplete(values);
		}
	}

	@Override
	public void onError(RequestError error) {
		listener.onError(error);
	}

	@Override
	public void onException(RequestException ex) {
		listener.onException(ex);
	}
}
