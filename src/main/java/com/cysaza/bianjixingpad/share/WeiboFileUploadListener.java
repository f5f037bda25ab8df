/*
 * Relays file upload results to WeiboHandler with the stored work mode. Every onProgress call is
 * treated as an upload error carrying its code, and onResult passes on the video_id from the
 * Bundle.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.ResultListener;

class WeiboFileUploadListener implements ResultListener {
	public WeiboFileUploadListener(WeiboHandler _weiboHandler, int _work_mode) {
		weiboHandler = _weiboHandler;
		workMode = _work_mode;
	}

	final WeiboHandler weiboHandler;
	private int workMode;

	@Override
	public void onProgress(int errorCode) {

		weiboHandler.onFileUploadError(workMode, errorCode);
		MediaConfig.logError("WeiboHandler",
				"WeiboFileUpListener onError!, nError=" + errorCode);
	}

	@Override
	public void onResult(Bundle values) {
		MediaConfig.logEvent("WeiboHandler",
				"WeiboFileUpListener onComplete!,");
		// A null Bundle is logged as complete but never reaches the handler.
		if (null != values) {
			String videoId = values.getString("video_id");

			weiboHandler.onFileUploadComplete(workMode, videoId);

			MediaConfig.logEvent("WeiboHandler", "video_id =" + videoId);
		}
	}

}
