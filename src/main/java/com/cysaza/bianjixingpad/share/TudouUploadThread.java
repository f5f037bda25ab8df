/*
 * Uploads a local video on its own thread in three steps: ask the API's upload_url endpoint for an
 * item code and an upload address, send the file there as multipart form data, then POST the item
 * code to the status endpoint to judge the result. The item code lives in uploader.reserved, which
 * the thread shares with its TudouShare. Failures handled here are reported once through
 * onProgress with 200, 210, 301 or 302, and success goes to onResult.
 */
package com.cysaza.bianjixingpad.share;

import android.os.Bundle;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.ResultListener;
import com.cysaza.bianjixingpad.upload.http.HttpManager;
import com.cysaza.bianjixingpad.share.oauth.RequestException;
import com.cysaza.bianjixingpad.share.oauth.RequestParams;

class TudouUploadThread extends Thread {

	/**
	 * Filled from the reply's uploadUrl by requestUploadUrl.
	 */
	private String uploadUrl = "";

	final TudouShare uploader;

	private ResultListener callback;

	public TudouUploadThread(final TudouShare parent, ResultListener cb) {
		uploader = parent;
		// Cleared at construction; requestUploadUrl later stores this upload's item code in it.
		uploader.reserved = "";
		callback = cb;
	}

	private boolean requestUploadUrl() {
		RequestParams mParams = null;
		boolean bRet = false;
		String requestUrl = uploader.apiUrl + "/upload_url";
		String accessToken = uploader.accessToken.getToken();
		mParams = new RequestParams();
		mParams.add("app_key", uploader.clientId);
		mParams.add("access_token", accessToken);
		mParams.add("format", "json");
		mParams.add("title", uploader.thumbnailUrl);
		mParams.add("tags", "video");
		mParams.add("channelId", 99);

		// The reply carries the item code and the URL to upload the file to
		StringBuilder retStr = new StringBuilder("");
		// True only for a 200 reply with no error_code, whose body is then in retStr;
		// requestChecked has already reported any failure.
		if (requestChecked(requestUrl, "POST", mParams, 200, retStr)) {
			try {
				JSONObject jsonRet = new JSONObject(retStr.toString());
				uploader.reserved = jsonRet.getString("itemCode");
				uploadUrl = jsonRet.getString("uploadUrl");
				bRet = true;
			} catch (Exception e) {
				// itemCode or uploadUrl is missing or the body is not JSON: code 210 is sent, and
				// run stops on the false return.
				callback.onProgress(210);
			}
		}
		return bRet;
	}

	/**
	 * True only for HTTP 200 with a JSON result of ok; any exception gives false, and a null file
	 * sends an empty multipart body. It uses a plain DefaultHttpClient rather than HttpManager's
	 * configured client.
	 */
	private boolean postFile(final File file, final String URI) {
		boolean ret = false;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URI);
		MultipartEntity reqEntity = new MultipartEntity();
		if (file != null) {
			FileBody cbFile = new FileBody(file);
			reqEntity.addPart("file", cbFile);
		}
		try {
			httpPost.setEntity(reqEntity);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			HttpEntity resEntity = httpResponse.getEntity();
			StatusLine sl = httpResponse.getStatusLine();
			if (sl.getStatusCode() == 200) {
				String result = EntityUtils.toString(resEntity);
				MediaConfig.logEvent(TudouShare.LOG_TAG, "postFile, result="
						+ result);
				JSONObject jsonret4 = new JSONObject(result);
				String sRet4 = jsonret4.optString("result");
				if (sRet4 != null && sRet4.equals("ok")) {
					ret = true;
				}
			}
		} catch (Exception e) {
		} finally {
			// The client is made per call, so this frees its connection even after a failed
			// execute.
			httpclient.getConnectionManager().shutdown();
		}
		return ret;
	}

	/**
	 * Copies the body into retStr and returns true only if the status equals retCode and
	 * error_code is absent or empty; a RequestException or an error_code sends 200, and an
	 * unparseable body sends 210.
	 */
	private boolean requestChecked(final String url, final String method,
			RequestParams mParam, final int retCode, StringBuilder retStr) {

		boolean bret = false;
		try {
			String str = HttpManager.executeWithCode(url, method, mParam, retCode);
			String error_code = "";
			try {
				JSONObject jsonret3 = new JSONObject(str);
				error_code = jsonret3.optString("error_code");
				if (error_code == null || error_code.equals("")) {
					retStr.append(str);
					bret = true;
				} else {
					callback.onProgress(200);
				}
			} catch (Exception e) {
				callback.onProgress(210);
			}
		} catch (RequestException e) {
			callback.onProgress(200);
		}
		return bret;
	}

	@Override
	public void run() {
		// No extra callback here, since the failure was already reported.
		if (!requestUploadUrl()) {
			MediaConfig.logError(TudouShare.LOG_TAG, "TudouUloadThread getUploadUrl err");
			return;
		}
		boolean bRet = postFile(new File(uploader.itemCode), uploadUrl);
		if (bRet) {
			try {
				sleep(100);
			} catch (Exception e) {
			}
			String uploadTagStr = "";
			JSONObject jsonret;
			RequestParams mParam = null;
			uploadTagStr = uploader.apiUrl + "/status";
			mParam = new RequestParams();
			mParam.add("app_key", uploader.clientId);
			mParam.add("format", "json");
			mParam.add("itemCodes", uploader.reserved);

			try {
				String str = HttpManager.executeWithCode(uploadTagStr, "POST", mParam,
						200);
				int state_code = -1;
				try {
					jsonret = new JSONObject(str);
					// If the reply can't be parsed, state_code stays -1 and takes the success
					// branch below.
					state_code = jsonret.getJSONArray("results").getJSONObject(0).optInt("state");
				} catch (Exception e) {
				}
				// States 4, 5 and 6 report a failed upload
				if (state_code == 4) {
					callback.onProgress(200);
					return;
				} else if (state_code == 5) {
					callback.onProgress(301);
					return;
				} else if (state_code == 6) {
					callback.onProgress(302);
					return;
				} else {
					// Any state other than 4, 5 and 6 counts as success, handing the item code
					// over as video_id.
					Bundle values = new Bundle();
					values.putString("video_id", uploader.reserved);
					callback.onResult(values);
					return;
				}
			} catch (RequestException e) {
			}
		}

		// Reached when postFile fails or the status request throws RequestException; both report
		// 200.
		callback.onProgress(200);
	}
}
