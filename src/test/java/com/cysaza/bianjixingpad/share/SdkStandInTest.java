/*
 * Tests QqShareHandler and WeixinShare against Robolectric's package manager. install registers a
 * package so that the clients' presence and version checks change, and outgoing intents are read
 * from the shadows instead of launching anything. QQ replies are fed back through
 * QqShareHandler.tencentApi.handleActivityResult with the captured request code, the way an
 * activity result would arrive.
 */
package com.cysaza.bianjixingpad.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.cysaza.bianjixingpad.core.Notifier;
import com.cysaza.bianjixingpad.share.oauth.OAuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** QQ and Weixin share through their SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStandInTest {

	/**
	 * onComplete only sets done and onError keeps its two values; no latch is needed, since the
	 * test delivers every reply itself on its own thread.
	 */
	static class Result implements Notifier {
		String error;
		int code;
		boolean done;

		public void onComplete(Bundle message) { done = true; }
		public void onError(String key, int value) { error = key; code = value; }
	}

	/**
	 * Builds a PackageInfo whose application metaData holds an int under the key read for the SDK
	 * version; the Weixin test relies on a later install of the same package taking effect.
	 */
	static void install(String pkg, int sdkVersion) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void qqLoginGoesThroughTheQqAppOnlyWhenInstalled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QqShareHandler qq = new QqShareHandler(activity, "");
		OAuthLoginTest.Recorder listener = new OAuthLoginTest.Recorder();
		assertFalse(OAuthUtil.isQqInstalled(activity));
		qq.login(activity, listener);
		// Without the QQ app, login reports an error instead of starting an activity.
		assertNotNull(listener.error);

		install("com.tencent.mobileqq", 0);
		assertTrue(OAuthUtil.isQqInstalled(activity));
		listener = new OAuthLoginTest.Recorder();
		qq.login(activity, listener);
		// The intent for result carries the request code that must be handed back with the reply.
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.tencent.mobileqq", sent.intent.getComponent().getPackageName());
		// The reply carries the token, openid and an expires_in string; after it is handled, the
		// client is authorized with openid QO.
		Intent reply = new Intent().putExtra("key_response",
				"{\"access_token\":\"QT\",\"openid\":\"QO\",\"expires_in\":\"7776000\"}");
		QqShareHandler.tencentApi.handleActivityResult(sent.requestCode, Activity.RESULT_OK, reply);
		assertTrue(qq.isAuthorized());
		assertEquals("QO", qq.getOpenId());
	}

	@Test
	public void qqShareSendsTheLinkAndReportsTheRateLimitReadably() {
		install("com.tencent.mobileqq", 0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QqShareHandler qq = new QqShareHandler(activity, "");
		Result result = new Result();
		qq.share(activity, "tag", "http://v.youku.com/v_show/id_V1.html", "", result);
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		// The shared link travels as the url query parameter of the intent's data Uri.
		assertEquals("http://v.youku.com/v_show/id_V1.html", sent.intent.getData().getQueryParameter("url"));
		Intent reply = new Intent().putExtra("key_error_code", -6).putExtra("key_error_msg", "limit");
		// For error code -6 the handler reports its own text in place of the raw message "limit",
		// as asserted below.
		QqShareHandler.tencentApi.handleActivityResult(sent.requestCode, Activity.RESULT_OK, reply);
		assertEquals(-6, result.code);
		assertEquals("\u8bbf\u95ee\u9891\u7387\u8d85\u9650", result.error);
	}

	@Test
	public void weixinSharesToTheTimelineOnlyWithARecentWeChat() {
		Application app = RuntimeEnvironment.getApplication();
		WeixinShare weixin = new WeixinShare();
		weixin.init(app);
		// With nothing installed, support is false and shareVideo returns false without sending.
		assertFalse(weixin.isWeixinSupported());
		assertFalse(weixin.shareVideo("tag", "http://link", "/missing.mp4"));

		install("com.tencent.mm", 0x21020000);
		// The boundary of the version check lies between these two values: the first is refused,
		// the next accepted.
		assertFalse(weixin.isWeixinSupported());
		install("com.tencent.mm", 0x21020001);
		assertTrue(weixin.isWeixinSupported());
		// Sharing succeeds even though the local path does not exist; the sent intent carries the
		// video URL.
		assertTrue(weixin.shareVideo("tag", "http://link", "/missing.mp4"));
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		assertEquals("http://link", sent.getStringExtra("_wxvideoobject_videoUrl"));
		// The scene extra must be 1, the scene that the test's name calls the timeline.
		assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", 0));
	}
}
