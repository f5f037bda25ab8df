/*
 * Starts one new AsyncRequestThread per call and returns at once; the callback fires later on that
 * thread.
 */
package com.cysaza.bianjixingpad.upload.http;

import com.cysaza.bianjixingpad.share.oauth.RequestParams;

public class AsyncRequest {
	public static void requestAsync(String urlStr, RequestParams params,
			String method, ResponseCallback callback) {
		Thread sub = new AsyncRequestThread(urlStr, method, params, callback);
		sub.start();
	}
}
