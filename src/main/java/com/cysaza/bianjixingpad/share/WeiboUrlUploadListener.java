/*
 * Forwards the outcome of sending a video link to WeiboHandler with the stored work mode. Success
 * is sent without the Bundle contents and failure with the error text and code, each followed by a
 * log entry.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.Notifier;

class WeiboUrlUploadListener implements Notifier {
	public WeiboUrlUploadListener(WeiboHandler _weiboHandler, int _work_mode) {
		weiboHandler = _weiboHandler;
		workMode = _work_mode;
	}

	final WeiboHandler weiboHandler;
	private int workMode;

	@Override
	public void onComplete(Bundle values) {
		weiboHandler.onUploadVideoUrlComplete(workMode);

		MediaConfig.logEvent("WeiboHandler",
				"WeiboUrlUpListener SendVideoURL succcess!, m_work_mode="
						+ workMode);
	}

	@Override
	public void onError(String info, int nError) {

		weiboHandler.onUploadVideoUrlError(workMode, info, nError);

		MediaConfig.logEvent("WeiboHandler",
				"WeiboUrlUpListener SendVideoURL fail, strError=" + info);
	}

}
