/*
 * Forwards the result of a QQ share to a Notifier. Success is sent as an empty Bundle; errors are
 * sent as the text from field b and the code from field a.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import org.json.JSONObject;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.Notifier;

public class QqUploadUiListener implements IUiListener {
	Notifier listener;
	final QqShareHandler weiboQqShareHandler;

	public QqUploadUiListener(QqShareHandler _weiboQqShareHandler,
			Notifier listener) {
		weiboQqShareHandler = _weiboQqShareHandler;
		this.listener = listener;
	}

	/**
	 * Cancelling reports nothing, so the Notifier never hears of a cancelled share.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	public void onError(UiError e) {
		String strError = e.b;
		// For code -6 the SDK text is replaced by a fixed message; the code itself is still passed
		// on unchanged.
		if (e.a == -6) {
			strError = "\u8bbf\u95ee\u9891\u7387\u8d85\u9650";
		}
		listener.onError(strError, e.a);
		MediaConfig.logError(QqShareHandler.tag,
				"UploadUiListener onError, e=" + e.toString());
	}

	@Override
	public void onComplete(JSONObject response) {
		Bundle values = new Bundle();
		listener.onComplete(values);
		MediaConfig.logEvent(QqShareHandler.tag,
				"UploadUiListener onComplete");
	}

}
