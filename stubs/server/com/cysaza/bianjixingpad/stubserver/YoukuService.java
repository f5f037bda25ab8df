// Stand-in (stubs/server, not part of the app): part of the local server that plays the remote servers the app calls.
package com.cysaza.bianjixingpad.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * STAND-IN (not part of the app): the Youku open API. https openapi.youku.com: v2/oauth2/authorize and token,
 * v2/uploads/create.json and commit.json, v2/videos/show_basic.json (and the thumbnail it names); http
 * upload.youku.com/gupload/: create_file, new_slice, upload_slice (each slice checked against its offset and MD5
 * hash), check. The file is kept under target/stubserver/youku; the video id comes from its MD5. A video reports
 * "encoding" to its first show_basic query and "normal" after that. Errors are {"error":{"code":..}} as Youku's.
 */
final class YoukuService {

	static final String API = "openapi.youku.com";
	static final String UPLOAD = "upload.youku.com";

	static final class Upload {
		String token;
		String md5;
		String title;
		String fileName;
		long size;
		long sliceLength;
		long received;
		int sliceTask;
		boolean created;
		File file;
	}

	static final class Video {
		String id;
		String title;
		int queries;
	}

	private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
	/** video id -> video; a committed MD5 gives the same id again. */
	private static final Map<String, Video> videos = new ConcurrentHashMap<>();

	private YoukuService() {
	}

	static void register() {
		// Uploads and videos live only in these maps and are cleared each time the routes are
		// registered, so a video id does not outlast a server start, whereas the real service
		// keeps committed videos.
		uploads.clear();
		videos.clear();
		StubServer.route(API, "/v2/oauth2/authorize", e -> OAuth.authorize(e, "youku", false));
		StubServer.route(API, "/v2/oauth2/token", YoukuService::token);
		StubServer.route(API, "/v2/uploads/create.json", YoukuService::create);
		StubServer.route(API, "/v2/uploads/commit.json", YoukuService::commit);
		StubServer.route(API, "/v2/videos/show_basic.json", YoukuService::showBasic);
		StubServer.route(API, "/v2/videos/thumbnail/", YoukuService::thumbnail);
		StubServer.route(UPLOAD, "/gupload/create_file", YoukuService::createFile);
		StubServer.route(UPLOAD, "/gupload/new_slice", YoukuService::newSlice);
		StubServer.route(UPLOAD, "/gupload/upload_slice", YoukuService::uploadSlice);
		StubServer.route(UPLOAD, "/gupload/check", YoukuService::check);
	}

	static void error(HttpExchange exchange, int status, long code, String description) throws IOException {
		Http.send(exchange, status, "application/json", "{\"error\":{\"code\":" + code + ",\"type\":\"UploadsException\",\"description\":"
				+ Http.q(description) + "}}");
	}

	private static void token(HttpExchange exchange) throws IOException {
		String token = OAuth.token(exchange, Http.params(exchange), "youku");
		if (token != null) {
			Http.send(exchange, 200, "application/json", OAuth.tokenJson(token, ""));
		}
	}

	/** Checks client_id and access_token; answers 1001/1008 errors itself. */
	private static boolean authorized(HttpExchange exchange, Map<String, String> p) throws IOException {
		if (!OAuth.client("youku")[0].equals(p.get("client_id"))) {
			error(exchange, 400, 1001, "invalid client_id");
			return false;
		}
		if (!OAuth.valid("youku", p.get("access_token"))) {
			error(exchange, 401, 1008, "invalid access_token");
			return false;
		}
		return true;
	}

	static String videoId(String md5) {
		byte[] bytes = new byte[9];
		for (int i = 0; i < 9; i++) {
			bytes[i] = (byte) Integer.parseInt(md5.substring(2 * i, 2 * i + 2), 16);
		}
		return "X" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static void create(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		if (!authorized(exchange, p)) {
			return;
		}
		String md5 = p.getOrDefault("file_md5", "").toLowerCase();
		long size;
		try {
			size = Long.parseLong(p.getOrDefault("file_size", ""));
		} catch (NumberFormatException e) {
			size = 0;
		}
		if (!md5.matches("[0-9a-f]{32}") || size <= 0 || p.getOrDefault("file_name", "").isEmpty()) {
			error(exchange, 400, 120010101, "invalid file_md5, file_name or file_size");
			return;
		}
		if (videos.containsKey(videoId(md5))) {
			error(exchange, 400, 120010111, "duplicate video: already uploaded");
			return;
		}
		Upload u = new Upload();
		u.token = Http.sha1(p.get("access_token") + "|" + md5 + "|" + System.nanoTime()).substring(0, 32);
		u.md5 = md5;
		u.size = size;
		u.title = p.getOrDefault("title", "");
		u.fileName = p.get("file_name");
		uploads.put(u.token, u);
		Http.send(exchange, 201, "application/json", "{\"upload_token\":" + Http.q(u.token) + ",\"upload_server_uri\":" + Http.q(UPLOAD) + "}");
	}

	private static Upload upload(HttpExchange exchange, Map<String, String> p) throws IOException {
		Upload u = uploads.get(p.getOrDefault("upload_token", ""));
		if (u == null) {
			error(exchange, 400, 120010201, "invalid upload_token");
		}
		return u;
	}

	private static void createFile(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		Upload u = upload(exchange, p);
		if (u == null) {
			return;
		}
		long sliceKb;
		try {
			sliceKb = Long.parseLong(p.getOrDefault("slice_length", ""));
		} catch (NumberFormatException e) {
			sliceKb = 0;
		}
		if (!String.valueOf(u.size).equals(p.get("file_size")) || sliceKb <= 0) {
			error(exchange, 400, 120010202, "file_size or slice_length does not match");
			return;
		}
		File dir = new File(StubServer.WORK, "youku");
		dir.mkdirs();
		u.file = new File(dir, u.token + "." + p.getOrDefault("ext", "").replaceAll("\\W", ""));
		Files.deleteIfExists(u.file.toPath());
		u.sliceLength = sliceKb * 1024;
		u.created = true;
		Http.send(exchange, 201, "application/json", "{\"upload_token\":" + Http.q(u.token) + "}");
	}

	private static String slice(Upload u) {
		boolean done = u.received >= u.size;
		return "{\"slice_task_id\":\"" + (done ? 0 : u.sliceTask) + "\",\"offset\":\"" + u.received + "\",\"length\":\""
				+ Math.min(u.sliceLength, u.size - u.received) + "\",\"transferred\":" + u.received + ",\"finished\":" + done + "}";
	}

	private static void newSlice(HttpExchange exchange) throws IOException {
		Upload u = upload(exchange, Http.params(exchange));
		if (u == null) {
			return;
		}
		if (!u.created) {
			error(exchange, 400, 120010203, "create_file first");
			return;
		}
		u.sliceTask++;
		Http.send(exchange, 201, "application/json", slice(u));
	}

	private static void uploadSlice(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		Upload u = upload(exchange, p);
		if (u == null) {
			return;
		}
		byte[] data = Http.body(exchange);
		synchronized (u) {
			if (!String.valueOf(u.sliceTask).equals(p.get("slice_task_id")) || !String.valueOf(u.received).equals(p.get("offset"))
					|| !String.valueOf(data.length).equals(p.get("length")) || data.length == 0
					|| u.received + data.length > u.size) {
				error(exchange, 400, 120010223, "slice does not follow the uploaded part");
				return;
			}
			if (!Http.md5(data, 0, data.length).equalsIgnoreCase(p.getOrDefault("hash", ""))) {
				error(exchange, 400, 120010224, "slice hash mismatch");
				return;
			}
			try (RandomAccessFile file = new RandomAccessFile(u.file, "rw")) {
				file.seek(u.received);
				file.write(data);
			}
			u.received += data.length;
			u.sliceTask++;
			Http.send(exchange, 200, "application/json", slice(u));
		}
	}

	/** Finished once every byte arrived and the whole file has the MD5 given at create. */
	private static boolean finished(Upload u) throws IOException {
		if (u.received < u.size) {
			return false;
		}
		byte[] all = Files.readAllBytes(u.file.toPath());
		return Http.md5(all, 0, all.length).equals(u.md5);
	}

	private static void check(HttpExchange exchange) throws IOException {
		Upload u = upload(exchange, Http.params(exchange));
		if (u == null) {
			return;
		}
		boolean finished = finished(u);
		int status = finished ? 1 : u.received < u.size ? 3 : 4;
		Http.send(exchange, 200, "application/json", "{\"status\":" + status + ",\"finished\":" + finished
				+ ",\"upload_server_ip\":\"127.0.0.1\",\"transferred\":" + u.received
				+ ",\"transferred_percent\":" + (u.size == 0 ? 0 : u.received * 100 / u.size) + "}");
	}

	private static void commit(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		if (!authorized(exchange, p)) {
			return;
		}
		Upload u = upload(exchange, p);
		if (u == null) {
			return;
		}
		if (!finished(u)) {
			error(exchange, 400, 120010225, "upload not finished");
			return;
		}
		uploads.remove(u.token);
		Video v = new Video();
		v.id = videoId(u.md5);
		v.title = u.title;
		videos.put(v.id, v);
		Http.send(exchange, 200, "application/json", "{\"video_id\":" + Http.q(v.id) + "}");
	}

	private static void showBasic(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		if (!OAuth.client("youku")[0].equals(p.get("client_id"))) {
			error(exchange, 400, 1001, "invalid client_id");
			return;
		}
		Video v = videos.get(p.getOrDefault("video_id", ""));
		if (v == null) {
			error(exchange, 404, 120020101, "video not found");
			return;
		}
		String state;
		synchronized (v) {
			// The state moves on by query count alone, not by elapsed time, so the second query
			// already reports normal; on the real service encoding lasts as long as processing the
			// video takes.
			state = v.queries++ == 0 ? "encoding" : "normal";
		}
		Http.send(exchange, 200, "application/json", "{\"id\":" + Http.q(v.id) + ",\"title\":" + Http.q(v.title)
				+ ",\"link\":" + Http.q("http://v.youku.com/v_show/id_" + v.id + ".html")
				+ ",\"thumbnail\":" + Http.q("https://" + API + "/v2/videos/thumbnail/" + v.id + ".png")
				+ ",\"state\":" + Http.q(state) + "}");
	}

	private static void thumbnail(HttpExchange exchange) throws IOException {
		String id = new File(exchange.getRequestURI().getPath()).getName().replaceFirst("\\.png$", "");
		if (!videos.containsKey(id)) {
			Http.send(exchange, 404, "text/plain", "not found");
			return;
		}
		Http.send(exchange, 200, "image/png", picture(id));
	}

	/** A small picture in a colour taken from the id (the stand-in has no decoder to grab a frame). */
	static byte[] picture(String id) throws IOException {
		BufferedImage image = new BufferedImage(128, 96, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(id.hashCode() & 0xffffff));
		g.fillRect(0, 0, 128, 96);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
