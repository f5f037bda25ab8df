/*
 * Client for the youku service, built on BaseOAuthClient and shared as one process-wide instance
 * through getInstance. login opens an AuthDialog on the authorize endpoint, asking for a code.
 * requestTokenAccess exchanges such a code for a token with a POST whose reply goes to a
 * LoginResultListener. For video work, setVideoPath records the file's path, name and extension
 * before uploadVideo starts a VideoUploadThread. getVideoInfo starts a VideoInfoThread that
 * reports through the given listener.
 */
package com.cysaza.bianjixingpad.share;

import android.content.Context;

import com.cysaza.bianjixingpad.core.ResultListener;
import com.cysaza.bianjixingpad.share.oauth.AuthDialog;
import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.BaseOAuthClient;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;
import com.cysaza.bianjixingpad.share.oauth.RequestParams;
import com.cysaza.bianjixingpad.upload.http.AsyncRequest;

public class YoukuClient extends BaseOAuthClient {
	private static YoukuClient instance = null;
	static String TAG = "WeiboYouku";
	private static String VIDEOS_URL = "https://openapi.youku.com/v2/videos";
	String videoTitle = "";
	String filePath = "";
	String fileName = "";
	String fileExtension = "";
	long tokenExpire = 0;

	/**
	 * Synchronized so concurrent first calls cannot create two instances. Arguments passed after
	 * the first call are ignored.
	 */
	public static synchronized YoukuClient getInstance(String appKey, String appSecret,
			String redirectUri) {
		if (instance == null) {
			instance = new YoukuClient(appKey, appSecret, redirectUri);
		}
		return instance;
	}

	public YoukuClient(String appKey, String appSecret, String redirectUri) {
		oauthUrl = "https://openapi.youku.com/v2/oauth2";
		apiUrl = "https://openapi.youku.com/v2/uploads";
		this.clientId = appKey;
		this.clientSecret = appSecret;
		this.redirectUrl = redirectUri;
	}

	/**
	 * 登录优酷
	 * 
	 * @param context
	 *            当前上下文
	 * @param listener
	 *            登录回调函数
	 */
	@Override
	public void login(Context context, AuthListener listener) {
		// Runs the base login first, then opens the dialog with login mode 1.
		super.login(context, listener);
		loginWithType(context, listener, 1);
	}

	/**
	 * 登录优酷
	 * 
	 * @param context
	 * 			  当前上下文
	 * @param listener
	 *            登录回调函数
	 * @param workMode
	 *            登录操作类型
	 */
	public void loginWithType(Context context, AuthListener listener, int workMode) {
		RequestParams params = new RequestParams();
		LoginListener wl = new LoginListener(this, workMode, listener);
		authorize(context, params, wl);
	}

	private void authorize(Context context, RequestParams params, AuthListener listener) {
		params.add("client_id", clientId);
		params.add("response_type", "code");
		params.add("redirect_uri", redirectUrl);
		String url = oauthUrl + "/authorize?" + OAuthUtil.encodeUrl(params);
		AuthDialog dialog = new AuthDialog(context, url, redirectUrl, listener);
		dialog.show();
	}

	/**
	 * Static entry point that lets code holding a YoukuClient start the code-for-token exchange
	 * without reaching the private method.
	 */
	static void requestTokenAccess(YoukuClient c, String code, String state, String authDebug) {
		c.requestToken(code, state, authDebug);
	}

	private void requestToken(String code, String state, String authDebug) {
		RequestParams params = new RequestParams();
		params.add("client_id", clientId);
		params.add("client_secret", clientSecret);
		params.add("grant_type", "authorization_code");
		params.add("code", code);
		params.add("redirect_uri", redirectUrl);
		String url = oauthUrl + "/token";
		AsyncRequest.requestAsync(url, params, "POST", new LoginResultListener(this));
	}

	public void setVideoPath(String _filePath, String _videoTitle) {
		// For "dir/clip.mp4" this gives fileName "clip.mp4" and extension "mp4". With no slash the
		// whole path is the name, and with no dot lastIndexOf gives -1, so the extension is the
		// whole name.
		String title = _filePath.substring((_filePath.lastIndexOf("/") + 1));
		String extension = title.substring((title.lastIndexOf(".") + 1));

		this.filePath = _filePath;
		this.fileName = title;
		this.fileExtension = extension;
		this.videoTitle = _videoTitle;
	}

	/**
	 * Returns false regardless; the outcome arrives only through the listener.
	 */
	public boolean getVideoInfo(String videoId, ResultListener listener) {
		String url = VIDEOS_URL + "/show_basic.json";
		RequestParams params = new RequestParams();
		params.add("client_id", clientId);
		params.add("video_id", videoId);
		Thread t = new VideoInfoThread(this, url, params, listener);
		t.start();
		return false;
	}

	/**
	 * Returns 101 without starting anything when no path has been set, and 50 once the upload
	 * thread has started.
	 */
	public int uploadVideo(ResultListener listener) {
		if (filePath.equals("")) {
			return 101;
		}
		Thread t = new VideoUploadThread(this, listener);
		t.start();
		return 50;
	}
}
