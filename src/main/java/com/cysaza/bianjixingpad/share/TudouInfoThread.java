/*
 * Fetches a Tudou video's status and thumbnail on a background thread and reports them to a
 * ResultListener from that thread. The status POST and the thumbnail lookup both block here, one
 * after the other, before the status JSON is parsed.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.ResultListener;
import com.cysaza.bianjixingpad.upload.http.HttpManager;
import com.cysaza.bianjixingpad.share.oauth.RequestException;
import com.cysaza.bianjixingpad.share.oauth.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

class TudouInfoThread extends Thread {
	final TudouShare owner;
	private final RequestParams params;
	private final String itemCode;
	private final ResultListener callback;
	
	 TudouInfoThread(TudouShare owner, RequestParams params, String itemCode, ResultListener callback) {
		this.owner = owner;
		this.params = params;
		this.itemCode = itemCode;
		this.callback = callback;
	}
	
	@Override 
	public void run() { 
		try {
			String json = HttpManager.executeWithCode(owner.apiUrl + "/status", "POST", params, 200);
			// fetchThumbnail catches its own failures and returns "", so the outer catch below
			// covers only the status request.
			String thumbnail = owner.fetchThumbnail(itemCode);
			
			try {
				MediaConfig.logEvent(owner.LOG_TAG, "getVideoInfo result=" + json);
				JSONObject obj = new JSONObject(json);
				JSONArray arrj = obj.getJSONArray("results");
				// An empty results array produces no callback at all.
				if(arrj.length()>0) {
					// Only the first entry is read, even if several are returned.
					JSONObject obj2 = (JSONObject)arrj.get(0);
					String id = obj2.optString("itemCode");
					String state = obj2.optString("state");
					
					Bundle result = new Bundle();
					result.putString("id", id);
					result.putString("thumbnail", thumbnail);
					result.putString("state",state);
					callback.onResult(result);
				}
			} catch (Exception e) {
				// malformed status response
				callback.onProgress(210);
			}
		} catch (RequestException e) {
			// network failure
			callback.onProgress(200);
		}
	}
}
