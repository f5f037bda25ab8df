/*
 * Wraps the Tencent SDK for QQ login and link sharing, with one shared instance handed out by
 * getInstance. login and share give the SDK a QqLoginUiListener or QqUploadUiListener to carry
 * results back. setToken copies an accepted token into the SDK.
 */
package com.cysaza.bianjixingpad.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.tencent.tauth.Tencent;
import com.cysaza.bianjixingpad.core.Notifier;
import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.BaseOAuthClient;

// QQ登陆与分享
public class QqShareHandler extends BaseOAuthClient
{
	Context context = null;
	static String tag = "WeiboQQSdk";
	/**
	 * This field is static, so every new QqShareHandler, including one built directly through the
	 * public constructor, replaces the SDK object used by all instances.
	 */
	public static Tencent tencentApi = null;

	private static QqShareHandler instance = null;

	public synchronized static QqShareHandler getInstance(Context _appCtx,
			String _videoPath) {
		if (instance == null) {
			instance = new QqShareHandler(_appCtx, _videoPath);
		}
		return instance;
	}

	public QqShareHandler(Context _appCtx, String _videoPath) {
		context = _appCtx;

		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context);

	}

	@Override
	public void login(Context _appCtx, AuthListener _listener) {
		super.login(_appCtx, _listener);

		// The context must be an Activity; any other Context fails the cast with
		// ClassCastException.
		tencentApi.a((Activity) _appCtx, "all",
				new QqLoginUiListener(this, _listener));
	}

	public void share(Context context, String title, String content,
			String imageUrl, Notifier notify) {
		Date dateNow = new Date(System.currentTimeMillis());
		// hh is the 12-hour field, so a title "Clip" becomes "Clip [MM-dd hh:mm:ss] " filled with
		// the current month, day and 12-hour time.
		SimpleDateFormat sdFormatter = new SimpleDateFormat("MM-dd hh:mm:ss");
		String dateNowStr = sdFormatter.format(dateNow);
		String fullTitle = title + " [" + dateNowStr + "] ";

		Bundle params = new Bundle();
		params.putString("title", fullTitle);
		// The same content string is sent both as the target link and as the summary.
		params.putString("targetUrl", content);
		params.putString("summary", content);
		params.putString("appName", title);
		params.putString("imageUrl", imageUrl);
		tencentApi.a((Activity) context, params, new QqUploadUiListener(this,
				notify));
	}

	@Override
	public boolean setToken(String token, String openId, long expireTime) {
		// The SDK only receives the token when the base class accepts it, and the expiry is passed
		// to it as decimal text.
		if (super.setToken(token, openId, expireTime)) {
			tencentApi.a(token, expireTime + "");
			tencentApi.a(openId);
			return true;
		}
		return false;

	}
}
