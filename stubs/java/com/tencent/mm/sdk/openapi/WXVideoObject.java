// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.openapi.WXVideoObject (a shared
// video link), which cannot be had here. Only the members the app uses.
package com.tencent.mm.sdk.openapi;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoUrl;

	public WXVideoObject() {
	}
}
