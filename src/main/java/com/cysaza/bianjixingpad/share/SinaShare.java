/*
 * Drives Sina sharing as a process-wide singleton. login opens an AuthDialog on the oauth2
 * authorize page, and SinaAuthListener sends the returned code here. requestAccessToken posts that
 * code to the access_token endpoint, and SinaTokenCallback stores the issued token together with
 * the dialog's openid. publishVideo then starts a SinaPublishThread that reads the stored token,
 * so it relies on a completed login.
 */
package com.cysaza.bianjixingpad.share;

import android.content.Context;

import com.cysaza.bianjixingpad.core.Notifier;
import com.cysaza.bianjixingpad.upload.http.AsyncRequest;
import com.cysaza.bianjixingpad.share.oauth.AuthDialog;
import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.BaseOAuthClient;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;
import com.cysaza.bianjixingpad.share.oauth.RequestParams;

public class SinaShare extends BaseOAuthClient {
	
	private static SinaShare instance = null;

	static String LOG_TAG ="WeiboSina";
	
	public SinaShare(String clientId, String clientSecret, String redirectUrl) {
		oauthUrl = "https://api.weibo.com/oauth2";
		apiUrl = "https://api.weibo.com/2/statuses/update.json";
		
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUrl = redirectUrl;
	}
	
	/**
	 * Only the first call's arguments take effect; later calls return the same instance.
	 */
	public synchronized static SinaShare getInstance(String clientId, String clientSecret, String redirectUrl) {
		if(instance == null)
			instance = new SinaShare(clientId,clientSecret,redirectUrl);
		return instance;
	}
	
	private void requestAuthorize(Context context, RequestParams params, AuthListener listener) {
		
		appContext.getApplicationContext().getPackageName();
		
		params.add("client_id", this.clientId);
		params.add("response_type","code");
		params.add("redirect_uri", this.redirectUrl);
		
		params.add("display","mobile");
		String url = oauthUrl + "/authorize?" + OAuthUtil.encodeUrl(params);
		AuthDialog authDialog =new AuthDialog(context, url, this.redirectUrl, listener);
		authDialog.show();
	}
	
	/**
	 * openid is carried in the callback rather than the request, so it can be attached to the
	 * token once the token is issued.
	 */
	void requestAccessToken(String code, String openid, String openkey) {
		RequestParams params = new RequestParams();
		params.add("client_id", this.clientId);
		params.add("client_secret", this.clientSecret);
		params.add("grant_type", "authorization_code");
		params.add("code", code);
		params.add("redirect_uri", this.redirectUrl);
		
		AsyncRequest.requestAsync(oauthUrl + "/access_token", params, "POST",new SinaTokenCallback(this,openid));
	}
	
	@Override
	public void login(Context context, AuthListener listener) {
		super.login(context, listener);
		// Mode 1 makes the dialog result trigger the token exchange.
		authorize(context,listener,1);
	}
	
	public void authorize(Context context, AuthListener listener,int requestMode) {
		requestAuthorize(context, new RequestParams(), new SinaAuthListener(this,requestMode, listener));
	}
	
	public void publishVideo(String content, String description, Notifier listener) {
		// Returns at once; the result reaches the Notifier from the worker thread.
		SinaPublishThread thread = new SinaPublishThread(this, content, description, listener);
		thread.start();	
	}
}
