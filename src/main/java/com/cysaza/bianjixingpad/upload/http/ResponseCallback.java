/*
 * AsyncRequestThread calls onSuccess with the response body, or onError with the RequestException.
 */
package com.cysaza.bianjixingpad.upload.http;

import com.cysaza.bianjixingpad.share.oauth.RequestException;

public interface ResponseCallback {
	void onError(RequestException e);

	void onSuccess(String value);
}
