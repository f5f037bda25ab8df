/*
 * Posts a Sina status update on its own thread and reports the outcome through a Notifier. The
 * owner's access token, client id and the joined text are sent with a blocking HttpManager call.
 * The id from the JSON reply then goes to onComplete, and every callback runs on this background
 * thread.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.Notifier;
import com.cysaza.bianjixingpad.upload.http.HttpManager;
import com.cysaza.bianjixingpad.share.oauth.RequestException;
import com.cysaza.bianjixingpad.share.oauth.RequestParams;

import org.json.JSONObject;

class SinaPublishThread extends Thread {
	final SinaShare owner;
	private final String content;
	private final String description;
	private final Notifier callback;
	
	SinaPublishThread(SinaShare owner, String content, String description, Notifier callback) {
		this.owner = owner;
		this.content = content;
		this.description = description;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {			
			RequestParams params = new RequestParams();
			params.add("format", "json");
			
			params.add("access_token", owner.accessToken.getToken());
			
			params.add("source",owner.clientId);
			// The text is content, one space, then description; for example "Hi" and "clip" give
			// "Hi clip".
			params.add("status", content + " " + description);
			
			String json = HttpManager.execute(owner.apiUrl, "POST", params);
			// If the body is not JSON, onError is called with the code 900.
			try {
				JSONObject obj = new JSONObject(json);
				// optString gives "" when the reply has no id, so such a reply still completes,
				// with an empty id.
				String str = obj.optString("id");
				
				if(str == null) {
					str = new String("");
				}
				
				Bundle result = new Bundle();
				result.putString("id", str);
				callback.onComplete(result);
				
			} catch (Exception e) {
				callback.onError(e.getMessage(), 900);
			}
		} catch (RequestException e) {
			// Request failures pass the exception's own error code through and are also logged.
			int errCode =e.getErrorCode();
			callback.onError(e.getMessage(),errCode);
			MediaConfig.logEvent(owner.LOG_TAG, "sendVideoURL onIOException, " + e.getMessage());
		}
	}
}
