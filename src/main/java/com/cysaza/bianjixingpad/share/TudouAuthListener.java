/*
 * Wraps a caller's AuthListener for the Tudou authorization dialog; errors and exceptions go to it
 * unchanged.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.RequestError;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

class TudouAuthListener implements AuthListener 
{
	final TudouShare owner;
	private final AuthListener listener;
	private final int requestMode;
		
	TudouAuthListener(TudouShare owner, int requestMode, AuthListener listener) {
		this.owner = owner;
		this.requestMode = requestMode;
		this.listener = listener;
	}
	
	@Override
	public void onComplete(Bundle values) {
		// Mode 1 forwards only the code to TudouShare.requestAccessToken, without calling the
		// wrapped listener's onComplete; mode 0 hands the dialog values back, and other modes drop
		// them.
		if (1 == requestMode) {
			String code = values.getString("code");
			String state = values.getString("state");
			
			owner.requestAccessToken(code);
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
