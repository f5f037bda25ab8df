/*
 * Drives Tudou sharing as a process-wide singleton. login opens an AuthDialog, TudouAuthListener
 * passes the returned code to requestAccessToken, and UploadResultListener handles the token
 * reply. fetchVideoInfo starts a TudouInfoThread that calls back into fetchThumbnail.
 * queryVideoStatus depends on itemCode having been set through setItemInfo.
 */
package com.cysaza.bianjixingpad.share;

import android.content.Context;

import com.cysaza.bianjixingpad.core.ResultListener;
import com.cysaza.bianjixingpad.upload.http.AsyncRequest;
import com.cysaza.bianjixingpad.upload.http.HttpManager;
import com.cysaza.bianjixingpad.share.oauth.AuthDialog;
import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.BaseOAuthClient;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;
import com.cysaza.bianjixingpad.share.oauth.RequestException;
import com.cysaza.bianjixingpad.share.oauth.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class TudouShare extends BaseOAuthClient {
	
	private static TudouShare instance = null;

	static String LOG_TAG ="WeiboTudou";
	
	/**
	 * Both fields start as "" and are set through setItemInfo; an empty itemCode makes
	 * queryVideoStatus return without starting anything.
	 */
	String thumbnailUrl ;
	String itemCode ;
	String reserved = "";
	
	public TudouShare(String clientId, String clientSecret, String redirectUrl) {
		oauthUrl = "https://api.tudou.com/oauth2";
		apiUrl = "http://api.tudou.com/v6/video";
		
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUrl = redirectUrl;
		thumbnailUrl ="";
		itemCode = "";
		
	}
	
	/**
	 * Only the first call's arguments are used; later calls return the existing instance.
	 */
	public synchronized static TudouShare getInstance(String clientId, String clientSecret, String redirectUrl) {
		if(instance == null)
			instance = new TudouShare(clientId,clientSecret,redirectUrl);
		return instance;
	}
	
	/**
	 * Blocking GET against the info endpoint that returns the first result's picUrl. A failed
	 * request, malformed JSON or empty results all return "". It runs on the calling thread, which
	 * is TudouInfoThread's worker when reached from fetchVideoInfo.
	 */
	String fetchThumbnail(String itemCode) {
		
		RequestParams params = new RequestParams();
		params.add("app_key",clientId);
		params.add("format", "json");
		params.add("itemCodes", itemCode);
		
		try {
			String json = HttpManager.executeWithCode(apiUrl + "/info", "GET", params, 200);
			try {
				JSONObject obj = new JSONObject(json);
				JSONArray arrj = obj.getJSONArray("results");
				if(arrj.length()>0) {
					JSONObject obj2 = (JSONObject)arrj.get(0);
					String str = obj2.optString("picUrl");
					if(str!=null)
						return str;
				}
			} catch (Exception e) {
				
			}
		} catch (RequestException e) {
			return "";
		}
		return "";
	}
	
	private void requestAuthorize(Context context, RequestParams params, AuthListener listener) {
		params.add("client_id", clientId);
		params.add("redirect_uri",redirectUrl);
	    
	    String url = oauthUrl + "/authorize?" + OAuthUtil.encodeUrl(params);
		AuthDialog authDialog =new AuthDialog(context, url, redirectUrl, listener);
		authDialog.show();
	}
	
	final void requestAccessToken(String code) {
		RequestParams params = new RequestParams();
		params.add("code", code);
		params.add("client_id", clientId);
		params.add("client_secret", clientSecret);
		AsyncRequest.requestAsync(oauthUrl + "/access_token", params, "POST",
				new UploadResultListener(this));
	}
	
	/**
	 * Returns 101 without doing anything when itemCode is empty; otherwise it starts a
	 * TudouUploadThread and returns 50 at once.
	 */
	public int queryVideoStatus(ResultListener listener) {
		if(itemCode.equals("")) {
			return  101;
		}
		TudouUploadThread extractThread = new TudouUploadThread(this, listener);
		extractThread.start();
		return  50;
	}
	
	@Override
	public void login(Context context, AuthListener listener) {
		super.login(context, listener);
		authorize(context,listener,1);
	}
	
	public void authorize(Context context, AuthListener listener,int requestMode) {
		requestAuthorize(context, new RequestParams(), new TudouAuthListener(this,requestMode, listener));
	}
	
	/**
	 * Builds the status query for itemCode and returns at once; the listener hears back from the
	 * worker thread, or not at all if the results array is empty.
	 */
	public void fetchVideoInfo(String itemCode, ResultListener listener) {
		RequestParams params = new RequestParams();
		params.add("app_key", clientId);
		params.add("format", "json");
		params.add("itemCodes", itemCode);
		new TudouInfoThread(this, params, itemCode, listener).start();
	}

	public void setItemInfo(String itemCode,String thumbnailUrl) {
		this.itemCode = itemCode;
		this.thumbnailUrl = thumbnailUrl;
	}
}
