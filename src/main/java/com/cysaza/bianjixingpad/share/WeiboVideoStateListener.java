/*
 * Reports a video's id, thumbnail and state to WeiboHandler. The work mode decides how the state
 * value in the Bundle is read. Any error from the query becomes onGetVideoInfoError, and the error
 * code is dropped.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.ResultListener;

class WeiboVideoStateListener implements ResultListener {
	public WeiboVideoStateListener(WeiboHandler _weiboHandler, int _work_mode) {
		weiboHandler = _weiboHandler;
		workMode = _work_mode;
	}

	final WeiboHandler weiboHandler;
	private int workMode;

	@Override
	public void onProgress(int error) {
		weiboHandler.onGetVideoInfoError(workMode);
	}

	// 将各平台返回的视频状态转换为统一的状态码
	@Override
	public void onResult(Bundle values) {
		MediaConfig.logEvent("WeiboHandler", "getVideoState onComplete");
		String videoId = "";
		int videoState = 0;
		String videoThumbNail = "";

		// Mode 1 uses state words: normal gives 0, encoding 1, fail 2, in_review 3 and blocked 4.
		// An unknown word stays 0.
		if (workMode == 1) {
			videoId = values.getString("id");
			videoThumbNail = values.getString("thumbnail");
			String link = values.getString("link");
			String videoState1 = values.getString("state");
			videoState = 0;
			if (videoState1.equals("normal")) {
				videoState = 0;
			} else if (videoState1.equals("encoding")) {
				videoState = 1;
			} else if (videoState1.equals("fail")) {
				videoState = 2;
			} else if (videoState1.equals("in_review")) {
				videoState = 3;
			} else if (videoState1.equals("blocked")) {
				videoState = 4;
			}

		} else if (workMode == 2) {
			// Mode 2 uses digit strings mapped onto the same codes. For example, "3" gives 1 like
			// encoding and "6" gives 2 like fail; only "5" yields 5, and an unknown string stays
			// 0.
			videoId = values.getString("id");
			String videoState1 = values.getString("state");
			videoThumbNail = values.getString("thumbnail");

			videoState = 0;
			if (videoState1.equals("1")) {
				videoState = 0;
			} else if (videoState1.equals("2")) {
				videoState = 3;
			} else if (videoState1.equals("3")) {
				videoState = 1;
			} else if (videoState1.equals("4")) {
				videoState = 4;
			} else if (videoState1.equals("5")) {
				videoState = 5;
			} else if (videoState1.equals("6")) {
				videoState = 2;
			}
		}
		// Any mode other than 1 or 2 reports an empty id and thumbnail with state 0.
		weiboHandler.onGetVideoInfoComplete(workMode, videoId, videoState,
				videoThumbNail);

		MediaConfig.logEvent("WeiboHandler",
				"WeiboGetInfoListener onComplete!,");
	}

}
