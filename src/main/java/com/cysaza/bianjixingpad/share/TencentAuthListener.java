/*
 * Wraps a caller's AuthListener for the Tencent authorization dialog; errors and exceptions are
 * forwarded to it unchanged.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.RequestError;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

class TencentAuthListener implements AuthListener 
{
	final TencentShare owner;
	private final AuthListener listener;
	private final int requestMode;
		
	TencentAuthListener(TencentShare owner, int requestMode, AuthListener listener) {
		this.owner = owner;
		this.requestMode = requestMode;
		this.listener = listener;
	}
	
	@Override
	public void onComplete(Bundle values) {
		// Mode 1 takes code and openid from the dialog values and starts
		// TencentShare.requestAccessToken, leaving the wrapped listener's onComplete uncalled;
		// mode 0 returns the values to the caller, and any other mode ignores them.
		if (1 == requestMode) {
			String code = values.getString("code");
			String openid = values.getString("openid");
			owner.requestAccessToken(code,openid);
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
