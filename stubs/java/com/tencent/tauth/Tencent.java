// Stand-in for the Tencent Open SDK (QQ) entry class com.tencent.tauth.Tencent, which cannot be
// had here. Only the members the app calls, under the SDK's obfuscated names:
//   a(Activity, String scope, IUiListener)  = login
//   a(Activity, Bundle params, IUiListener) = shareToQQ
//   a(String token, String expires)         = setAccessToken
//   a(String openId)                        = setOpenId
//   handleActivityResult(int, int, Intent)
// Like the SDK, login and share hand the request to the QQ app (package com.tencent.mobileqq) with
// startActivityForResult; the answer comes back through handleActivityResult, which reads the
// QQ app's reply extras (key_error_code / key_error_msg / key_error_detail, key_response JSON).
// Without the QQ app installed, the listener gets onError. Nothing succeeds by itself.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import org.json.JSONObject;

public class Tencent {

	static final String QQ_PACKAGE = "com.tencent.mobileqq";
	static final int REQUEST_LOGIN = 11101;
	static final int REQUEST_QQ_SHARE = 10103;
	static final int ERROR_NOT_INSTALLED = -1;
	static final int ERROR_JSON = -4;

	private final String appId;
	private final Context context;
	private final SparseArray<IUiListener> pending = new SparseArray<IUiListener>();
	private String accessToken;
	private String expires;
	private String openId;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	private boolean isQqInstalled() {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** login: asks the QQ app to authorize this app for scope. */
	public int a(Activity activity, String scope, IUiListener listener) {
		if (!isQqInstalled()) {
			listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
			return -1;
		}
		Bundle params = new Bundle();
		params.putString("client_id", appId);
		params.putString("scope", scope);
		params.putString("pf", "openmobile_android");
		Intent intent = new Intent();
		intent.setClassName(QQ_PACKAGE, "com.tencent.open.agent.AgentActivity");
		intent.putExtra("key_action", "action_login");
		intent.putExtra("key_params", params);
		pending.put(REQUEST_LOGIN, listener);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
		return 0;
	}

	/** shareToQQ: hands a link (title, targetUrl, summary, appName, imageUrl) to the QQ app. */
	public void a(Activity activity, Bundle params, IUiListener listener) {
		if (!isQqInstalled()) {
			listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
			return;
		}
		Uri.Builder uri = Uri.parse("mqqapi://share/to_fri").buildUpon()
				.appendQueryParameter("src_type", "app")
				.appendQueryParameter("version", "1")
				.appendQueryParameter("file_type", "news")
				.appendQueryParameter("share_id", appId);
		String[][] keys = { { "title", "title" }, { "summary", "description" },
				{ "targetUrl", "url" }, { "appName", "app_name" }, { "imageUrl", "image_url" } };
		for (String[] k : keys) {
			String v = params.getString(k[0]);
			if (v != null) {
				uri.appendQueryParameter(k[1], v);
			}
		}
		if (openId != null) {
			uri.appendQueryParameter("open_id", openId);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
		intent.setPackage(QQ_PACKAGE);
		pending.put(REQUEST_QQ_SHARE, listener);
		activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
	}

	/** setAccessToken */
	public void a(String token, String expiresIn) {
		accessToken = token;
		expires = expiresIn;
	}

	/** setOpenId */
	public void a(String openId) {
		this.openId = openId;
	}

	/** Passes the QQ app's reply to the listener of the request it answers. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		IUiListener listener = pending.get(requestCode);
		if (listener == null) {
			return false;
		}
		pending.remove(requestCode);
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onCancel();
			return true;
		}
		int errorCode = data.getIntExtra("key_error_code", 0);
		if (errorCode != 0) {
			listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"),
					data.getStringExtra("key_error_detail")));
			return true;
		}
		String response = data.getStringExtra("key_response");
		JSONObject json;
		try {
			json = response == null ? new JSONObject() : new JSONObject(response);
		} catch (Exception e) {
			listener.onError(new UiError(ERROR_JSON, "json error", response));
			return true;
		}
		if (requestCode == REQUEST_LOGIN && json.has("access_token")) {
			a(json.optString("access_token"), json.optString("expires_in"));
			a(json.optString("openid"));
		}
		listener.onComplete(json);
		return true;
	}
}
