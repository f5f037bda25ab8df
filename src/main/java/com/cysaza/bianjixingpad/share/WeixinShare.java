/*
 * Shares a video link through the imported SDK, with a thumbnail cut from the local video file.
 * getInstance lazily makes one shared instance under the class lock, though the public constructor
 * allows more. init must run first, since shareVideo and isWeixinSupported dereference api, which
 * is null until then.
 */
package com.cysaza.bianjixingpad.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.j;
import com.tencent.mm.sdk.openapi.n;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.MediaConfig;

public class WeixinShare {
	private e api;
	public synchronized static WeixinShare getInstance() {
		if (instance == null) {
			instance = new WeixinShare();
		}
		return instance;
	}
	private static WeixinShare instance = null;

	public WeixinShare() {
	}
	
	public void init(Context context) {
		api = n.a(context, "wxfd426f6a80ebe761", false);
		api.a("wxfd426f6a80ebe761");
	}
	
	/**
	 * Returns the SDK send result; if making the thumbnail throws, the error is logged and the
	 * message goes without one.
	 */
	public boolean shareVideo(String videoTitle, String videoURL, String LocalPath) {
		MediaConfig.logEvent("WeiboWeixin", "sendVideoURL s");
		WXVideoObject videoObject = new WXVideoObject();
		videoObject.videoUrl = videoURL;
		
		WXMediaMessage wmm = new WXMediaMessage(videoObject);
		wmm.title = videoTitle;
		wmm.description = videoTitle;
		Bitmap thumbnail = null;
		try {
			Bitmap original = ThumbnailUtils.createVideoThumbnail(LocalPath, MediaStore.Images.Thumbnails.MINI_KIND);
			thumbnail = BitmapUtils.scaleBitmap(original, 100, 75, false);
			// Only the scaled copy is attached, so the full-size frame is recycled at once.
			BitmapUtils.recycleBitmap(original);
		} catch (Exception e) {
			MediaConfig.logError("WeiboWeixin", "sendVideoURL createVideoThumbnail exception e="+e.toString());
		}
		if (thumbnail != null) {
			wmm.setThumbImage(thumbnail);
		}

		j req = new j();
		req.a = String.valueOf(System.currentTimeMillis());
		req.b = wmm;
		req.c = 1;
		boolean ret = api.a(req);
		
		if (thumbnail != null) {
			// Recycled only after api.a(req) returns, so the thumbnail stays valid through the
			// send.
			BitmapUtils.recycleBitmap(thumbnail);
		}
		
		MediaConfig.logEvent("WeiboWeixin", "sendVideoURL e, ret="+ret);
		return ret;
	}
	
	public boolean isWeixinSupported() {
		MediaConfig.logEvent("WeiboWeixin", "isWeixinSupport s");
		// True only when api.a() and api.b() both return true.
		if (!api.a()) {
			MediaConfig.logError("WeiboWeixin", "isWeixinSupport s");
			return false;
		}
		if (api.b()) {
			MediaConfig.logEvent("WeiboWeixin", "WX_API_ver="+api.c());
			return true;
		}
		return false;
	}
}
