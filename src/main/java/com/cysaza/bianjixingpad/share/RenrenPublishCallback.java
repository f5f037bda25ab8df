/*
 * Receives the asynchronous reply to a Renren share request and relays it to a Notifier. A failure
 * becomes onError with code 900 plus an error log. A success is logged, its text is turned into a
 * Bundle by OAuthUtil.decodeUrl, and the Bundle goes to onComplete.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.Notifier;
import com.cysaza.bianjixingpad.upload.http.ResponseCallback;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

class RenrenPublishCallback implements ResponseCallback {
	final RenrenShare owner;
	private final Notifier listener;
	
	RenrenPublishCallback(RenrenShare owner,Notifier listener) {
		this.owner = owner;
		this.listener = listener;
	}
	
	@Override
	public void onError(RequestException e) {		
			listener.onError(e.getMessage(),900);
			MediaConfig.logError(owner.LOG_TAG, "sendVideoURL onError, " + e.getMessage());
	}
	
	@Override
	public void onSuccess(String response) {
	
			MediaConfig.logEvent(owner.LOG_TAG, "sendVideoURL onComplete, " + response);
			
			Bundle results = OAuthUtil.decodeUrl(response);
			listener.onComplete(results);
	}	
}
