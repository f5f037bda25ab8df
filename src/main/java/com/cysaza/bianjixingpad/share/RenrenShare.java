/*
 * Drives Renren sharing as a process-wide singleton. login opens an AuthDialog on the authorize
 * page, and RenrenAuthListener turns the returned code into a POST to the token endpoint.
 * RenrenTokenCallback then stores the resulting accessToken on this object. shareVideo posts a
 * comment and URL with that token, so it relies on an earlier successful login having set it.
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

public class RenrenShare extends BaseOAuthClient {
	
	private static RenrenShare instance = null;
	/**
	 * Static, so the key from the most recent constructor call is shared by every instance;
	 * requestAuthorize sends it as client_id.
	 */
	protected static String appKey ="";
	static String LOG_TAG ="WeiboRenn";
	
	public RenrenShare(String appKey,String clientId, String clientSecret, String redirectUrl) {
		oauthUrl = "https://graph.renren.com/oauth";
		apiUrl = "https://api.renren.com/v2/share/url";
		
		RenrenShare.appKey = appKey;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUrl = redirectUrl;
	}
	
	/**
	 * Only the first call's arguments are used; later calls return the existing instance and
	 * ignore theirs.
	 */
	public synchronized static RenrenShare getInstance(String appKey,String clientId, String clientSecret, String redirectUrl) {
		if(instance == null)
			instance = new RenrenShare(appKey,clientId,clientSecret,redirectUrl);
		return instance;
	}
	
	private void requestAuthorize(Context context, RequestParams params, AuthListener listener) {
		params.add("client_id",appKey);
		params.add("response_type","code");
		params.add("redirect_uri", redirectUrl);
		params.add("scope", "read_user_share,publish_share");
		
		params.add("display","touch");
		
		String url = oauthUrl + "/authorize?" + OAuthUtil.encodeUrl(params);
		AuthDialog authDialog = new AuthDialog(context, url, redirectUrl, listener);
		authDialog.show();
		
	}
	
	final void requestAccessToken(String code) {
		RequestParams params = new RequestParams();
		params.add("client_id", clientId);
		params.add("client_secret", clientSecret);
		params.add("grant_type", "authorization_code");
		params.add("code", code);
		params.add("redirect_uri", redirectUrl);
		AsyncRequest.requestAsync(oauthUrl + "/token", params, "POST",new RenrenTokenCallback(this));
	}
	
	@Override
	public void login(Context context, AuthListener listener) {
		super.login(context, listener);
		// Mode 1 makes the auth listener exchange the dialog's code for a token instead of handing
		// the dialog values back.
		authorize(context,listener,1);
	}
	
	public void authorize(Context context, AuthListener listener,int requestMode) {
		requestAuthorize(context, new RequestParams(), new RenrenAuthListener(this,requestMode, listener));
	}
	
	public void shareVideo(String content, String itemCode, String state, Notifier listener) 
	{
		RequestParams params = new RequestParams();
		params.add("comment", content);
		params.add("url", itemCode);
		
		params.add("access_token", accessToken.getToken());
		AsyncRequest.requestAsync(apiUrl + "/put", params, "POST",new RenrenPublishCallback(this,listener));
	}
}
