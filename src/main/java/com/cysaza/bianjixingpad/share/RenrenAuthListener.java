/*
 * Wraps a caller's AuthListener for the Renren authorization dialog, forwarding errors and
 * exceptions to it unchanged and routing a completed dialog according to the request code.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.RequestError;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

class RenrenAuthListener implements AuthListener 
{
	final RenrenShare owner;
	private final AuthListener listener;
	private final int requestCode;
		
	RenrenAuthListener(RenrenShare owner, int requestCode, AuthListener listener) {
		this.owner = owner;
		this.requestCode = requestCode;
		this.listener = listener;
	}
	
	@Override
	public void onComplete(Bundle values) {
		// Code 1 hands the dialog's code to RenrenShare.requestAccessToken and never calls the
		// wrapped listener's onComplete, so the outcome arrives later through the owner; code 0
		// returns the values directly; any other code drops them.
		if (1 == requestCode) {
			String code = values.getString("code");
			owner.requestAccessToken(code);
		} else if (0 == requestCode) {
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
