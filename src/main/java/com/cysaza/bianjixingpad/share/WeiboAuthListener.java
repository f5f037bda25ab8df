/*
 * Passes login results to WeiboHandler, tagged with the work mode it was built with. Completion
 * calls onAuthComplete without the values. Errors and exceptions call onAuthError, and an
 * exception always brings an empty message.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.RequestError;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

class WeiboAuthListener implements AuthListener {

	public WeiboAuthListener(WeiboHandler _weiboHandler, int _work_mode) {
		weiboHandler = _weiboHandler;
		workMode = _work_mode;
	}

	final WeiboHandler weiboHandler;
	private int workMode;

	@Override
	public void onComplete(Bundle values) {
		MediaConfig.logEvent("WeiboHandler",
				"AuthListener onComplete : work_mode=" + workMode);
		weiboHandler.onAuthComplete(workMode);
	}

	@Override
	public void onError(RequestError e) {
		MediaConfig.logEvent("WeiboHandler",
				"AuthListener error : " + e.getMessage());
		weiboHandler.onAuthError(workMode, e.getMessage());
	}

	@Override
	public void onException(RequestException e) {
		MediaConfig.logEvent("WeiboHandler",
				"AuthListener exception : " + e.getMessage());
		weiboHandler.onAuthError(workMode, "");
	}

}
