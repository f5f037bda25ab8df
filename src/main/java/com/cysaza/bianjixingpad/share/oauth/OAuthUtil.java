package com.cysaza.bianjixingpad.share.oauth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class OAuthUtil {

	static final String QQ_PACKAGE = "com.tencent.mobileqq";

	public static Bundle toBundle(AccessToken token) {
		Bundle values = new Bundle();
		values.putString("access_token", token.token);
		values.putLong("expires_time", token.expiresTime);
		if (token.openId != null) {
			values.putString("openid", token.openId);
		}
		return values;
	}

	/** "k1=v1&k2=v2" with keys and values URL-encoded (UTF-8), for a query or a form body. */
	public static String encodeUrl(RequestParams params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(encode(params.keyAt(i))).append('=').append(encode(params.valueAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Reads a "k1=v1&k2=v2" form into a Bundle. A text without any "=" (a plain error text) is
	 * put under "error". null gives an empty Bundle.
	 */
	public static Bundle decodeUrl(String text) {
		Bundle values = new Bundle();
		if (text == null || text.length() == 0) {
			return values;
		}
		if (text.indexOf('=') < 0) {
			values.putString("error", text);
			return values;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				values.putString(decode(pair), "");
			} else {
				values.putString(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
		return values;
	}

	/** Whether the QQ app is installed on the device. */
	public static boolean isQqInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
