/*
 * Fetches one video's basic info off the calling thread. It sends a GET to the url with params
 * through HttpManager.executeWithCode, which expects code 200, then copies id, thumbnail, link and
 * state from the JSON reply into a Bundle for the listener's onResult. A RequestException instead
 * passes its error code to the listener's onProgress.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.core.ResultListener;
import com.cysaza.bianjixingpad.share.oauth.RequestException;
import com.cysaza.bianjixingpad.share.oauth.RequestParams;
import com.cysaza.bianjixingpad.upload.http.HttpManager;

import org.json.JSONObject;

class VideoInfoThread extends Thread {
	private final String url;
	private final RequestParams params;
	private final ResultListener listener;
	final YoukuClient owner;

	VideoInfoThread(YoukuClient yc, String url, RequestParams p, ResultListener listener) {
		owner = yc;
		this.url = url;
		this.params = p;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			// The 200 passed here is the expected status; a failed request reaches the
			// RequestException branch below rather than this parse.
			String result = HttpManager.executeWithCode(url, "GET", params, 200);
			try {
				JSONObject json = new JSONObject(result);
				String id = json.optString("id");
				String thumbnail = json.optString("thumbnail");
				String link = json.optString("link");
				String state = json.optString("state");
				if (id == null)
					id = "";
				if (thumbnail == null)
					thumbnail = "";
				if (link == null)
					link = "";
				if (state == null)
					state = "";
				Bundle b = new Bundle();
				b.putString("id", id);
				b.putString("thumbnail", thumbnail);
				b.putString("link", link);
				b.putString("state", state);
				listener.onResult(b);
			} catch (Exception e) {
				// an unparsable response is ignored
			}
		} catch (RequestException e) {
			// onProgress doubles as the error channel, carrying the request's error code rather
			// than a progress value.
			int responseCode = e.getErrorCode();
			listener.onProgress(responseCode);
		}
	}
}
