/*
 * Drives the Youku and Tudou upload clients and the Sina publish call against an HttpServer on a
 * random loopback port. Its Site handler answers each request path with a preset status and JSON
 * body. Each test fills Site.replies first, then points the client's apiUrl at the server. It then
 * waits on an Outcome latch, which the client's listener callbacks release from another thread.
 * Site also totals the bytes posted to upload_slice, so the Youku test can check that the whole
 * temp video reached the server.
 */
package com.cysaza.bianjixingpad.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.cysaza.bianjixingpad.core.Notifier;
import com.cysaza.bianjixingpad.core.ResultListener;
import com.cysaza.bianjixingpad.share.oauth.FileHasher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Youku slice upload and the Tudou file upload against a local stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadThreadsTest {

	/** Replies per path: {status, body}. */
	static class Site implements HttpHandler {
		/**
		 * Keyed by the request path without its query; a path with no entry gets status 404 and
		 * the body "{}".
		 */
		final HashMap<String, String[]> replies = new HashMap<String, String[]>();
		/**
		 * Sum of request-body bytes over every request whose path ends in upload_slice. The server
		 * thread writes it, and the test reads it only after Outcome.await returns.
		 */
		long received;

		/**
		 * Reads the whole request body before answering, so the client's upload stream is drained
		 * even on paths whose bytes are not counted.
		 */
		public void handle(HttpExchange ex) throws java.io.IOException {
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[8192];
			int n;
			// Stops when read returns -1 at the end of the body.
			while ((n = in.read(buf)) > 0) {
				if (ex.getRequestURI().getPath().endsWith("upload_slice")) received += n;
			}
			String[] r = replies.get(ex.getRequestURI().getPath());
			byte[] body = (r == null ? "{}" : r[1]).getBytes("UTF-8");
			// The body length is fixed here, so the headers must be sent before anything is
			// written; the status comes from r[0], for example "201" becomes 201.
			ex.sendResponseHeaders(r == null ? 404 : Integer.parseInt(r[0]), body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			// Closing the response stream completes the exchange for the client.
			out.close();
		}
	}

	/**
	 * Holds the first report from a client: onProgress counts as an error code, onResult as
	 * success, and either one releases the latch.
	 */
	static class Outcome implements ResultListener {
		final CountDownLatch done = new CountDownLatch(1);
		volatile Bundle result;
		volatile int error;

		/**
		 * A later report overwrites error or result, while the latch stays at zero.
		 */
		public void onProgress(int code) { error = code; done.countDown(); }
		public void onResult(Bundle b) { result = b; done.countDown(); }

		void await() throws InterruptedException {
			// Fails the test if neither callback fires within 20 seconds.
			assertTrue(done.await(20, TimeUnit.SECONDS));
			Thread.sleep(200); // a second report would arrive now
		}
	}

	HttpServer server;
	Site site = new Site();
	String host;
	File video;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", site);
		server.start();
		host = "127.0.0.1:" + server.getAddress().getPort();
		video = File.createTempFile("export", ".mp4");
		FileOutputStream out = new FileOutputStream(video);
		// 5 * 1048576 + 7 = 5242887 zero bytes, which is more than the 4194304-byte slice length
		// the new_slice reply offers, so one slice can't carry the file.
		out.write(new byte[5 * 1024 * 1024 + 7]);
		out.close();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Runs the Youku flow end to end. create.json hands back upload_server_uri set to this server,
	 * so the gupload calls land here as well. new_slice offers the first 4194304 bytes from offset
	 * 0. Each upload_slice reply names the next slice at offset 4194304, and check reports the
	 * upload as unfinished. Only the commit reply varies between tests.
	 */
	Outcome uploadToYouku(String commitReply) throws Exception {
		site.replies.put("/v2/uploads/create.json", new String[] { "201",
				"{\"upload_token\":\"UT\",\"upload_server_uri\":\"" + host + "\"}" });
		site.replies.put("/gupload/create_file", new String[] { "201", "{}" });
		site.replies.put("/gupload/new_slice", new String[] { "201",
				"{\"slice_task_id\":\"1\",\"offset\":\"0\",\"length\":\"4194304\"}" });
		site.replies.put("/gupload/upload_slice", new String[] { "200",
				"{\"slice_task_id\":\"2\",\"offset\":\"4194304\",\"length\":\"4194304\"}" });
		site.replies.put("/gupload/check", new String[] { "200",
				"{\"status\":1,\"finished\":false,\"upload_server_ip\":\"10.0.0.1\"}" });
		site.replies.put("/v2/uploads/commit.json", new String[] { "200", commitReply });
		YoukuClient youku = new YoukuClient("key", "secret", "http://app.example/cb");
		// Sends the create and commit calls to the local server instead of the client's default.
		youku.apiUrl = "http://" + host + "/v2/uploads";
		youku.setToken("YT", 0);
		youku.setVideoPath(video.getPath(), "tag");
		Outcome outcome = new Outcome();
		// uploadVideo is expected to return 50 at once; the outcome arrives later through the
		// listener.
		assertEquals(50, youku.uploadVideo(outcome));
		outcome.await();
		return outcome;
	}

	@Test
	public void youkuUploadsTheFileInSlicesAndReportsTheVideoId() throws Exception {
		// The file's MD5 serves as the id the commit reply returns, so the assertion below shows
		// the commit's video_id reaching the result bundle.
		String md5 = FileHasher.getFileMD5String(video);
		Outcome outcome = uploadToYouku("{\"video_id\":\"" + md5 + "\"}");
		assertEquals(md5, outcome.result.getString("video_id"));
		// The upload_slice bodies add up to exactly 5242887 bytes.
		assertEquals(video.length(), site.received);
	}

	@Test
	public void youkuUnreadableCommitIsOnlyAnError() throws Exception {
		// A commit reply that isn't JSON must give error 210, and result must stay null even after
		// the extra 200 ms in await.
		Outcome outcome = uploadToYouku("not json");
		assertEquals(210, outcome.error);
		assertNull(outcome.result);
	}

	/** Tudou, logged in, with the test video to upload, against the stand-in site. */
	private TudouShare tudou() {
		TudouShare tudou = new TudouShare("key", "secret", "http://app.example/cb");
		tudou.apiUrl = "http://" + host + "/v6/video";
		tudou.setToken("TT", 0);
		tudou.setItemInfo(video.getPath(), "tag");
		return tudou;
	}

	@Test
	public void tudouUploadUrlReplyWithoutItsFieldsIsOnlyAnError() throws Exception {
		// An upload_url reply without itemCode or uploadUrl must end in error 210.
		site.replies.put("/v6/video/upload_url", new String[] { "200", "{}" });
		TudouShare tudou = tudou();
		Outcome outcome = new Outcome();
		tudou.queryVideoStatus(outcome);
		outcome.await();
		assertEquals(210, outcome.error);
	}

	@Test
	public void sinaReplyThatIsNotJsonIsAnError() throws Exception {
		site.replies.put("/update.json", new String[] { "200", "<html>busy</html>" });
		SinaShare sina = new SinaShare("key", "secret", "http://app.example/cb");
		sina.apiUrl = "http://" + host + "/update.json";
		sina.setToken("ST", 0);
		// Only onError releases this latch, so a successful publish would time out and fail the
		// test.
		final CountDownLatch error = new CountDownLatch(1);
		sina.publishVideo("tag", "link", new Notifier() {
			public void onComplete(Bundle b) { }
			public void onError(String info, int code) { error.countDown(); }
		});
		assertTrue(error.await(20, TimeUnit.SECONDS));
	}

	@Test
	public void tudouReadsTheStateOfTheFirstResult() throws Exception {
		// uploadUrl points back at this server's /put path, so the file upload also stays local.
		site.replies.put("/v6/video/upload_url", new String[] { "200",
				"{\"itemCode\":\"IC\",\"uploadUrl\":\"http://" + host + "/put\"}" });
		site.replies.put("/put", new String[] { "200", "{\"result\":\"ok\"}" });
		// With state "5" for the item, the first query is expected to report code 301.
		site.replies.put("/v6/video/status", new String[] { "200", "{\"results\":[{\"itemCode\":\"IC\",\"state\":\"5\"}]}" });
		TudouShare tudou = tudou();
		Outcome outcome = new Outcome();
		tudou.queryVideoStatus(outcome);
		outcome.await();
		assertEquals(301, outcome.error);

		// The same TudouShare is queried again, with the earlier replies still in place; state "3"
		// now yields a result whose video_id is the itemCode "IC".
		site.replies.put("/v6/video/status", new String[] { "200", "{\"results\":[{\"itemCode\":\"IC\",\"state\":\"3\"}]}" });
		outcome = new Outcome();
		tudou.queryVideoStatus(outcome);
		outcome.await();
		assertEquals("IC", outcome.result.getString("video_id"));
	}
}
