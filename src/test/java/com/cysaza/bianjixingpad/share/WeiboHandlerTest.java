/*
 * Drives WeiboHandler's per-site upload states through its listener classes, while a Recorder
 * handler captures every Message the handler posts. setUp installs a fresh TaskSet and saves a
 * Youku token that expires an hour ahead. It then builds a WeiboHandler whose video path does not
 * exist and calls createWeibo. Tests feed bundles to WeiboFileUploadListener and
 * WeiboVideoStateListener, then check the message codes, UploadInfo fields and getUploadState. The
 * Tencent test reuses UploadThreadsTest.Site for HTTP replies and waits with Recorder.await,
 * because those reports come from a worker thread.
 */
package com.cysaza.bianjixingpad.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.UploadInfo;
import com.cysaza.bianjixingpad.upgrade.TaskSet;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** WeiboHandler: upload states, state refresh, failed upload, logout and "others". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeiboHandlerTest {

	/**
	 * Records every message posted to it on the main looper, in order of delivery.
	 */
	static class Recorder extends Handler {
		final ArrayList<Message> messages = new ArrayList<Message>();

		Recorder() { super(Looper.getMainLooper()); }

		/**
		 * The message is copied with Message.obtain because the looper recycles the original once
		 * handleMessage returns.
		 */
		@Override
		public void handleMessage(Message msg) { messages.add(Message.obtain(msg)); }

		/**
		 * Idles the main looper first so pending posts are delivered; it throws if nothing has
		 * arrived.
		 */
		Message last() {
			shadowOf(Looper.getMainLooper()).idle();
			return messages.get(messages.size() - 1);
		}

		/** Waits for the count-th message, sent from a worker thread. */
		Message await(int count) throws InterruptedException {
			// Polls up to 400 times at 50 ms each, 20 seconds in all, idling each time. If the
			// count is never reached, the get below throws.
			for (int i = 0; i < 400 && messages.size() < count; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return messages.get(count - 1);
		}
	}

	Activity activity;
	Recorder handler;
	UploadInfo info;
	WeiboHandler weibo;

	@Before
	public void setUp() {
		MediaConfig.settings = new TaskSet(); // as QditorActivity does at start
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The token expires one hour from now, so getUploadState(1) starts at 2, not the 1 seen
		// after logout.
		activity.getSharedPreferences("pref_toke_string", Context.MODE_PRIVATE).edit()
				.putString("youku_token_key", "YT")
				.putLong("youku_token_expire", System.currentTimeMillis() + 3600000).commit();
		handler = new Recorder();
		info = new UploadInfo();
		// This video path does not exist, which makes shareVideo fail in
		// othersNeedsTheExportedVideo.
		weibo = new WeiboHandler(activity, handler, info, "none.xml", "/missing/video.mp4");
		weibo.createWeibo();
	}

	@Test
	public void stateRefreshPromotesTheYoukuUploadOnceItIsDone() {
		// Trace: state 2, then an upload result with id V1 posts message 103 and moves to state 3,
		// after which refreshVideoState has work and returns true.
		assertEquals(2, weibo.getUploadState(1));
		new WeiboFileUploadListener(weibo, 1).onResult(bundle("video_id", "V1", null, null));
		assertEquals(103, handler.last().what);
		assertEquals(3, weibo.getUploadState(1));
		assertTrue(weibo.refreshVideoState());

		// still encoding: Youku stays pending and Tudou is left alone
		new WeiboVideoStateListener(weibo, 1).onResult(bundle("id", "V1", "state", "encoding"));
		assertEquals(1, info.youkuState);
		assertEquals(0, info.tudouState);

		// "normal" completes the upload: state 4, youkuCodeOk holds the id, and buildVideoUrl
		// returns 2 with the Youku page URL built from V1.
		new WeiboVideoStateListener(weibo, 1).onResult(bundle("id", "V1", "state", "normal"));
		assertEquals(4, weibo.getUploadState(1));
		assertEquals("V1", info.youkuCodeOk);
		StringBuilder url = new StringBuilder();
		assertEquals(2, weibo.buildVideoUrl(url, new StringBuilder()));
		assertEquals("http://v.youku.com/v_show/id_V1.html", url.toString());
	}

	@Test
	public void failedUploadRollsBackAndTellsWhy() {
		new WeiboFileUploadListener(weibo, 1).onResult(bundle("video_id", "V2", null, null));
		// Code 301 after a result posts message 104 with the duplicate-video text, resets
		// youkuState to 0 and moves the state back to 2.
		new WeiboFileUploadListener(weibo, 1).onProgress(301);
		Message msg = handler.last();
		assertEquals(104, msg.what);
		assertEquals(activity.getString(R.string.msg_duplicate_upload_video), msg.getData().getString("error_msg"));
		assertEquals(0, info.youkuState);
		assertEquals(2, weibo.getUploadState(1));
	}

	@Test
	public void logoutMakesTheNextClickAskForLoginAgain() {
		// Logout posts 200, drops the state to 1 and removes the saved token key.
		weibo.logout(1);
		assertEquals(200, handler.last().what);
		assertEquals(1, weibo.getUploadState(1));
		assertFalse(activity.getSharedPreferences("pref_toke_string", Context.MODE_PRIVATE)
				.contains("youku_token_key"));
	}

	@Test
	public void othersNeedsTheExportedVideo() throws Exception {
		// With the missing video, sharing fails and publishing to site 6 returns 601.
		assertFalse(weibo.shareVideo());
		assertEquals(601, weibo.publishVideo(6));
		File video = File.createTempFile("export", ".mp4");
		// An existing file makes shareVideo start a chooser that wraps a video/mp4 send intent.
		WeiboHandler ready = new WeiboHandler(activity, handler, info, "none.xml", video.getPath());
		assertTrue(ready.shareVideo());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/mp4", send.getType());
	}

	@Test
	public void tencentPublishSavesTheLinkAndReportsADuplicate() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		UploadThreadsTest.Site site = new UploadThreadsTest.Site();
		server.createContext("/", site);
		server.start();
		try {
			TencentShare tencent = TencentShare.getInstance("", "", ""); // the one createWeibo made
			tencent.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
			// Site 5 reads 1 before its token is set; with a token but no finished Youku video,
			// publishing still returns 601.
			assertEquals(1, weibo.getUploadState(5));
			tencent.setToken("TT", "OID", 0);
			assertEquals(601, weibo.publishVideo(5));
			// A finished Youku video with code V1 gives the post a link to share.
			info.youkuState = 2;
			info.youkuCodeOk = "V1";
			// errcode 0 ends in message 105, with the Youku URL saved as tencentPath and state 4.
			site.replies.put("/api/t/add_video", new String[] { "200", "{\"errcode\":0}" });
			assertEquals(0, weibo.publishVideo(5));
			assertEquals(105, handler.await(1).what);
			assertEquals("http://v.youku.com/v_show/id_V1.html", info.tencentPath);
			assertEquals(4, weibo.getUploadState(5));

			// errcode 75 ends in message 106 with the duplicate-URL text.
			site.replies.put("/api/t/add_video", new String[] { "200", "{\"errcode\":75}" });
			weibo.publishVideo(5);
			Message msg = handler.await(2);
			assertEquals(106, msg.what);
			assertEquals(activity.getString(R.string.msg_duplicate_upload_url), msg.getData().getString("error_msg"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * The second key is optional, and an empty thumbnail is always added.
	 */
	static Bundle bundle(String k1, String v1, String k2, String v2) {
		Bundle b = new Bundle();
		b.putString(k1, v1);
		if (k2 != null) b.putString(k2, v2);
		b.putString("thumbnail", "");
		return b;
	}
}
