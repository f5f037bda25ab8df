package com.cysaza.bianjixingpad.share.oauth;

import android.os.Bundle;

/**
 * Result of a login: the redirect's or the token's values, an error reported by the service or
 * the web page, or a failed request.
 */
public interface AuthListener {
	void onComplete(Bundle values);

	void onError(RequestError error);

	void onException(RequestException exception);
}
