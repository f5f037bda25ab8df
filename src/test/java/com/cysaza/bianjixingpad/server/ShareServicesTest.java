/*
 * Runs the share clients' real login, upload and publish code against StubServer over https. setUp
 * starts the server, builds a bare Activity for the login dialogs and writes a temporary video;
 * tearDown stops the server and deletes the file. Each test first logs a client in with login.
 * That helper fetches the authorize URL without following redirects and hands the Location to the
 * dialog's WebViewClient. The test then calls one API method and waits on a Result for its first
 * callback.
 */
package com.cysaza.bianjixingpad.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysaza.bianjixingpad.core.Notifier;
import com.cysaza.bianjixingpad.core.ResultListener;
import com.cysaza.bianjixingpad.share.RenrenShare;
import com.cysaza.bianjixingpad.share.SinaShare;
import com.cysaza.bianjixingpad.share.TencentShare;
import com.cysaza.bianjixingpad.share.TudouShare;
import com.cysaza.bianjixingpad.share.YoukuClient;
import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.BaseOAuthClient;
import com.cysaza.bianjixingpad.share.oauth.RequestError;
import com.cysaza.bianjixingpad.share.oauth.RequestException;
import com.cysaza.bianjixingpad.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Login, upload and publish through the stand-in share services over https. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareServicesTest {
	/**
	 * Each client gets this base plus its own suffix as redirect URI, so the Location the server
	 * returns must fall under it for the client to intercept it.
	 */
	static final String CB = "http://www.bianjixingpad.example/oauth/";

	/** Collects whichever callback comes first. */
	static class Result implements AuthListener, ResultListener, Notifier {
		/**
		 * A count of one means the first callback of any kind releases await; a spent latch stays
		 * open, so every call needs a new Result.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * The callbacks can run on another thread, so the fields are volatile and are written
		 * before countDown.
		 */
		volatile Bundle values;
		volatile String error;
		volatile int code;

		public void onComplete(Bundle v) { values = v; done.countDown(); }
		public void onError(RequestError e) { error = e.getMessage(); done.countDown(); }
		public void onException(RequestException e) { error = e.getMessage(); done.countDown(); }
		/**
		 * A progress report releases the latch too, leaving its value in code.
		 */
		public void onProgress(int c) { code = c; done.countDown(); }
		public void onResult(Bundle v) { values = v; done.countDown(); }
		/**
		 * The code given here is what the publish tests read: 400 for Sina's repeated post, 401
		 * for Tencent's.
		 */
		public void onError(String text, int c) { error = text; code = c; done.countDown(); }

		Result await() throws InterruptedException {
			// The 30 s bound turns a callback that never comes into a failed assertion instead of
			// a hung test.
			assertTrue(done.await(30, TimeUnit.SECONDS));
			return this;
		}
	}

	Activity activity;
	File video;

	@Before
	public void setUp() throws IOException {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		video = File.createTempFile("export", ".mp4");
		try (FileOutputStream out = new FileOutputStream(video)) {
			// The file is 4 MiB plus 4099 bytes: larger than 4 MiB and not ending on a 4 KiB
			// boundary. Seed 7 makes the content the same on every run.
			byte[] data = new byte[4 * 1024 * 1024 + 4096 + 3];
			new java.util.Random(7).nextBytes(data);
			out.write(data);
		}
	}

	@After
	public void tearDown() {
		StubServer.stop();
		video.delete();
	}

	/** The user's part of the login: the service's page sends the browser on to the redirect, handed to the dialog. */
	static void login(BaseOAuthClient client, Activity activity) throws Exception {
		Result result = new Result();
		client.login(activity, result);
		// The dialog opened by client.login is the latest one shown; its WebView holds the
		// authorize URL it loaded.
		WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// With redirects off, the 302 and its Location header can be read here and given to the
		// WebViewClient rather than loaded by HttpURLConnection.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		// A true return means the client took the URL as its redirect; the token exchange follows
		// and must deliver a non-empty access_token.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, c.getHeaderField("Location")));
		assertTrue(result.await().values.getString("access_token").length() > 0);
		assertTrue(client.isAuthorized());
	}

	/**
	 * Searches depth first and returns the first WebView found, or null; for a view that is not a
	 * ViewGroup the loop condition is false at once.
	 */
	static WebView findWebView(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = findWebView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	@Test
	public void youkuLoginUploadInSlicesAndStateRefresh() throws Exception {
		YoukuClient youku = new YoukuClient("stub-youku-key", "stub-youku-secret", CB + "youku");
		login(youku, activity);
		youku.setVideoPath(video.getPath(), "tag");
		Result upload = new Result();
		youku.uploadVideo(upload);
		String id = upload.await().values.getString("video_id");
		assertTrue(id, id.startsWith("X"));
		Result info = new Result();
		// The server advances the video's state on each query: the first answer is encoding, the
		// second normal with the play link.
		youku.getVideoInfo(id, info);
		assertEquals("encoding", info.await().values.getString("state"));
		info = new Result();
		youku.getVideoInfo(id, info);
		assertEquals("normal", info.await().values.getString("state"));
		assertEquals("http://v.youku.com/v_show/id_" + id + ".html", info.values.getString("link"));
	}

	@Test
	public void tudouLoginAndUpload() throws Exception {
		TudouShare tudou = new TudouShare("stub-tudou-key", "stub-tudou-secret", CB + "tudou");
		login(tudou, activity);
		tudou.setItemInfo(video.getPath(), "tag");
		Result upload = new Result();
		// The call returns 50 at once; the item code arrives later through the listener, and it is
		// 11 characters long.
		assertEquals(50, tudou.queryVideoStatus(upload));
		String itemCode = upload.await().values.getString("video_id");
		assertEquals(11, itemCode.length());
		Result info = new Result();
		tudou.fetchVideoInfo(itemCode, info);
		assertEquals("1", info.await().values.getString("state"));
		assertTrue(info.values.getString("thumbnail").endsWith(itemCode + ".png"));
	}

	@Test
	public void sinaTencentAndRenrenPublishTheLinkOnce() throws Exception {
		String link = "http://v.youku.com/v_show/id_XABCDEF.html";
		SinaShare sina = new SinaShare("stub-sina-key", "stub-sina-secret", CB + "sina");
		login(sina, activity);
		Result post = new Result();
		sina.publishVideo("tag", link, post);
		assertTrue(post.await().values.getString("id").length() > 0);
		post = new Result();
		// Posting the same link a second time is refused, and the refusal arrives through onError
		// with its code.
		sina.publishVideo("tag", link, post);
		assertEquals(400, post.await().code);

		TencentShare tencent = new TencentShare("stub-tencent-key", "stub-tencent-secret", CB + "tencent");
		login(tencent, activity);
		post = new Result();
		tencent.publishVideo("tag", link, "127.0.0.1", post);
		assertTrue(post.await().values != null);
		post = new Result();
		tencent.publishVideo("tag", link, "127.0.0.1", post);
		assertEquals(401, post.await().code);

		// Unlike the other clients, RenrenShare takes an app id before key and secret.
		RenrenShare renren = new RenrenShare("100001", "stub-renn-key", "stub-renn-secret", CB + "renn");
		login(renren, activity);
		post = new Result();
		renren.shareVideo("tag", link, null, post);
		assertTrue(post.await().values != null);
	}
}
