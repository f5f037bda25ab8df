/*
 * Turns the asynchronous reply to a Tencent video post into a Notifier result by reading the
 * errcode field of the JSON body.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.Notifier;
import com.cysaza.bianjixingpad.upload.http.ResponseCallback;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

import org.json.JSONException;
import org.json.JSONObject;

class TencentPublishCallback implements ResponseCallback {
	final TencentShare owner;
	private final Notifier callback;
	
	TencentPublishCallback(TencentShare owner,Notifier listener) {
		this.owner = owner;
		this.callback = listener;
	}
	
	@Override
	public void onError(RequestException e) {		
			callback.onError(e.getMessage(),900);
			MediaConfig.logEvent(owner.LOG_TAG, "sendVideoURL onError, " + e.getMessage());
	}
	
	@Override
	public void onSuccess(String response) {
	
			MediaConfig.logEvent(owner.LOG_TAG, "sendVideoURL onComplete, " + response);
		
			try {
				JSONObject obj = new JSONObject(response);
				// optString gives "" when errcode is absent, so such replies fall through to the
				// generic error; errcode 0 succeeds with an empty Bundle, and 75 maps to code 401.
				String errcode = obj.optString("errcode");
				if(errcode.equals("0")) {
					Bundle result = new Bundle();
					callback.onComplete(result);	
					return;
				} else if (errcode.equals("75")) {
					callback.onError("prevent duplicate publication", 401);
					return;
				}
			} catch(JSONException e)
			{
				
			}
			// Reached for unparseable JSON and for any errcode other than 0 or 75, reporting an
			// empty message with 900.
			callback.onError("",900);
	
	}
}
