// Stand-in for the WeChat Open SDK factory WXAPIFactory, which cannot be had here; it keeps the
// SDK's obfuscated names: class n, a(Context, String appId, boolean checkSignature) = createWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class n {
	public static e a(Context context, String appId, boolean checkSignature) {
		return new e(context, appId, checkSignature);
	}
}
