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

	@Override
	public void onCancel() {
	}

	@Override
	public void onError(UiError e) {
		String strError = e.b;
		if (e.a == -6) {
			strError = "\u7481\u5757\u68f6\u68f0\u6220\u5dfc\u74d2\u5474\u6aba";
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
