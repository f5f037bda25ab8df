// Stand-in for the WeChat Open SDK API object IWXAPI, which cannot be had here; it keeps the SDK's
// obfuscated names:
//   a(String appId) = registerApp, a(j req) = sendReq, a() = isWXAppInstalled,
//   b() = isWXAppSupportAPI, c() = getWXAppSupportAPI.
// Like the SDK, it answers from the WeChat app (package com.tencent.mm) on the device: whether it
// is installed, the Open SDK version it declares in its meta-data
// (com.tencent.mm.BuildInfo.OPEN_SDK_VERSION), and it hands requests to WeChat's entry activity.
// Without WeChat, every call reports false. No reply handler is part of this stand-in.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class e {

	static final String WX_PACKAGE = "com.tencent.mm";
	static final String SDK_VERSION_KEY = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";
	/** The first WeChat Open SDK version that can post to the timeline (scene 1). */
	static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

	private final Context context;
	private String appId;
	private final boolean checkSignature;

	e(Context context, String appId, boolean checkSignature) {
		this.context = context;
		this.appId = appId;
		this.checkSignature = checkSignature;
	}

	/** registerApp: tells WeChat about this app id. */
	public boolean a(String appId) {
		if (!a()) {
			return false;
		}
		this.appId = appId;
		Intent intent = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER");
		intent.setPackage(WX_PACKAGE);
		intent.putExtra("_mmessage_appPackage", context.getPackageName());
		intent.putExtra("_mmessage_content", "weixin://registerapp?appid=" + appId);
		context.sendBroadcast(intent);
		return true;
	}

	/** sendReq: hands a SendMessageToWX request to WeChat; false when it cannot be sent. */
	public boolean a(j req) {
		if (req == null || req.b == null || !a()) {
			return false;
		}
		if (req.c == 1 && c() < TIMELINE_SUPPORTED_SDK_INT) {
			return false;
		}
		Intent intent = new Intent();
		intent.setClassName(WX_PACKAGE, WX_PACKAGE + ".plugin.base.stub.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("_mmessage_appPackage", context.getPackageName());
		intent.putExtra("_wxapi_command_type", 2);
		intent.putExtra("_wxapi_basereq_transaction", req.a);
		intent.putExtra("_wxapi_sendmessagetowx_req_scene", req.c);
		intent.putExtra("_wxobject_title", req.b.title);
		intent.putExtra("_wxobject_description", req.b.description);
		intent.putExtra("_wxobject_thumbdata", req.b.thumbData);
		if (req.b.mediaObject instanceof WXVideoObject) {
			intent.putExtra("_wxvideoobject_videoUrl", ((WXVideoObject) req.b.mediaObject).videoUrl);
		}
		intent.putExtra("_wxapi_appid", appId);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException ex) {
			return false;
		}
	}

	/** isWXAppInstalled */
	public boolean a() {
		try {
			context.getPackageManager().getPackageInfo(WX_PACKAGE,
					checkSignature ? PackageManager.GET_SIGNATURES : 0);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}

	/** isWXAppSupportAPI: WeChat is new enough for this SDK's requests. */
	public boolean b() {
		return c() >= TIMELINE_SUPPORTED_SDK_INT;
	}

	/** getWXAppSupportAPI: the Open SDK version WeChat declares, 0 when it is missing. */
	public int c() {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(WX_PACKAGE,
					PackageManager.GET_META_DATA);
			return info.metaData == null ? 0 : info.metaData.getInt(SDK_VERSION_KEY, 0);
		} catch (PackageManager.NameNotFoundException ex) {
			return 0;
		}
	}
}
