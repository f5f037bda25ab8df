/*
 * Runs one HttpManager.execute call off the caller's thread, passing the body to onSuccess or the
 * RequestException to onError; any other exception ends the thread without a callback.
 */
package com.cysaza.bianjixingpad.upload.http;

import com.cysaza.bianjixingpad.share.oauth.RequestException;
import com.cysaza.bianjixingpad.share.oauth.RequestParams;

class AsyncRequestThread extends Thread {

	AsyncRequestThread(String urlStr, String method, RequestParams params,
			ResponseCallback callback) {
		url = urlStr;
		this.method = method;
		this.params = params;
		this.callback = callback;
	}

	private final String url;
	private final String method;
	private final RequestParams params;
	private final ResponseCallback callback;

	@Override
	public void run() {
		try {
			String value = HttpManager.execute(url, method, params);
			callback.onSuccess(value);
		} catch (RequestException e) {
			callback.onError(e);
		}
	}
}
