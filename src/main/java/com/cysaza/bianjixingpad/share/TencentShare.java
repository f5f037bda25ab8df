/*
 * Drives Tencent sharing as a process-wide singleton. login opens an AuthDialog on the oauth2
 * authorize page, and TencentAuthListener passes the returned code and openid to
 * requestAccessToken. TencentTokenCallback stores the issued token with that openid on this
 * object. publishVideo then posts to the add_video API with the stored token and openid, so it
 * relies on a completed login.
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

public class TencentShare extends BaseOAuthClient {
	
	private static TencentShare instance = null;
	
	static String LOG_TAG ="WeiboTencent";

	public TencentShare(String clientId, String clientSecret, String redirectUrl) {
		oauthUrl = "https://open.t.qq.com/cgi-bin/oauth2";
		apiUrl = "https://open.t.qq.com/api";
		
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUrl = redirectUrl;
	}
	
	/**
	 * Later calls return the first instance and ignore their arguments.
	 */
	public synchronized static TencentShare getInstance(String clientId, String clientSecret, String redirectUrl) {
		if(instance == null)
			instance  = new TencentShare(clientId,clientSecret,redirectUrl);
		return instance;
	}
	
	private void requestAuthorize(Context context, RequestParams params, AuthListener listener) {
		
		params.add("client_id", this.clientId);
		params.add("response_type","code");
		params.add("redirect_uri", this.redirectUrl);
		
		String url = oauthUrl + "/authorize?" + OAuthUtil.encodeUrl(params);
		AuthDialog authDialog =new AuthDialog(context, url, this.redirectUrl, listener);
		authDialog.show();
	}
	
	/**
	 * The openid is not sent in this request; it travels in the callback so it can be set on the
	 * token once the token arrives.
	 */
	void requestAccessToken(String code, String openid) {
		RequestParams params = new RequestParams();
		params.add("client_id", this.clientId);
		params.add("client_secret", this.clientSecret);
		params.add("grant_type", "authorization_code");
		params.add("code", code);
		params.add("redirect_uri", this.redirectUrl);
		
		
		AsyncRequest.requestAsync(oauthUrl + "/access_token", params, "POST",new TencentTokenCallback(this,openid));
	}
	
	@Override
	public void login(Context context, AuthListener listener) {
		super.login(context, listener);
		// Mode 1 makes the dialog result trigger the token exchange rather than return to the
		// caller.
		authorize(context,listener,1);
	}
	
	public void authorize(Context context, AuthListener listener,int requestMode) {
		requestAuthorize(context, new RequestParams(), new TencentAuthListener(this,requestMode, listener));
	}
	
	/**
	 * Sends fixed longitude, latitude, syncflag and compatibleflag values alongside the caller's
	 * content, video URL and client IP.
	 */
	public void publishVideo(String content, String videoUrl, String clientip, Notifier listener) {
		RequestParams params = new RequestParams();
		params.add("format", "json");
		params.add("content", content);
		params.add("clientip", clientip);
		params.add("longitude", "113.421234");
		params.add("latitude", "22.354231");
		params.add("video_url", videoUrl);
		params.add("syncflag", "0");
		params.add("compatibleflag","0");
		
		accessToken.getToken();
		// The token and openid come from the login flow, and the consumer key is clientId.
		params.add("access_token", accessToken.getToken());
		params.add("oauth_consumer_key",clientId);
		accessToken.getOpenId();
		params.add("openid",accessToken.getOpenId());
		params.add("oauth_version", "2.a");
		params.add("scope", "all");
		AsyncRequest.requestAsync(apiUrl + "/t/add_video", params, "POST",new TencentPublishCallback(this,listener));
	}
	
	
}
