// Stand-in for the WeChat Open SDK request SendMessageToWX.Req, which cannot be had here; it keeps
// the SDK's obfuscated names: class j, a = transaction, b = message, c = scene (0 session,
// 1 timeline).
package com.tencent.mm.sdk.openapi;

public class j {
	public String a;
	public WXMediaMessage b;
	public int c;

	public j() {
	}
}
