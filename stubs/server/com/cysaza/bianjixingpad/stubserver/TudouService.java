// Stand-in (stubs/server, not part of the app): part of the local server that plays the remote servers the app calls.
package com.cysaza.bianjixingpad.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN (not part of the app): the Tudou open API. https api.tudou.com/oauth2/authorize and access_token;
 * http api.tudou.com/v6/video/: upload_url (a new item code and where to post the file), upload/<itemCode> (the
 * multipart post of part "file", kept under target/stubserver/tudou), status and info. States: "6" no file
 * arrived, "5" the same file (MD5) is already another item, "3" transcoding for the first status query after
 * the upload, "1" normal after that.
 */
final class TudouService {

	static final String HOST = "api.tudou.com";

	static final class Item {
		String code;
		String title;
		String md5;
		String duplicateOf;
		int queries;
	}

	private static final Map<String, Item> items = new ConcurrentHashMap<>();
	private static final AtomicLong counter = new AtomicLong();

	private TudouService() {
	}

	static void register() {
		// Items live only in this map and are dropped each time the routes are registered, so item
		// codes do not outlast a server start, whereas the real service keeps uploaded videos.
		items.clear();
		StubServer.route(HOST, "/oauth2/authorize", e -> OAuth.authorize(e, "tudou", false));
		StubServer.route(HOST, "/oauth2/access_token", TudouService::token);
		StubServer.route(HOST, "/v6/video/upload_url", TudouService::uploadUrl);
		StubServer.route(HOST, "/v6/video/upload/", TudouService::upload);
		StubServer.route(HOST, "/v6/video/status", TudouService::status);
		StubServer.route(HOST, "/v6/video/info", TudouService::info);
		StubServer.route(HOST, "/v6/video/pic/", TudouService::picture);
	}

	private static void error(HttpExchange exchange, int status, String code, String info) throws IOException {
		Http.send(exchange, status, "application/json", "{\"error_code\":" + Http.q(code) + ",\"error_info\":" + Http.q(info) + "}");
	}

	private static void token(HttpExchange exchange) throws IOException {
		String token = OAuth.token(exchange, Http.params(exchange), "tudou");
		if (token != null) {
			Http.send(exchange, 200, "application/json", OAuth.tokenJson(token, ""));
		}
	}

	private static boolean knownApp(HttpExchange exchange, Map<String, String> p) throws IOException {
		if (!OAuth.client("tudou")[0].equals(p.get("app_key"))) {
			error(exchange, 400, "1001", "invalid app_key");
			return false;
		}
		return true;
	}

	private static void uploadUrl(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		if (!knownApp(exchange, p)) {
			return;
		}
		if (!OAuth.valid("tudou", p.get("access_token"))) {
			error(exchange, 401, "1005", "invalid access_token");
			return;
		}
		Item item = new Item();
		byte[] seed = Http.sha1(p.get("access_token") + "|" + p.get("title") + "|" + counter.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
		item.code = Base64.getUrlEncoder().withoutPadding().encodeToString(seed).substring(0, 11);
		item.title = p.getOrDefault("title", "");
		items.put(item.code, item);
		Http.send(exchange, 200, "application/json", "{\"itemCode\":" + Http.q(item.code) + ",\"uploadUrl\":"
				+ Http.q("http://" + HOST + "/v6/video/upload/" + item.code) + "}");
	}

	/** The multipart body's part named "file". */
	private static void upload(HttpExchange exchange) throws IOException {
		Item item = items.get(new File(exchange.getRequestURI().getPath()).getName());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = Http.body(exchange);
		byte[] data = item == null || type == null ? null : filePart(body, type);
		if (data == null || data.length == 0) {
			Http.send(exchange, item == null ? 404 : 400, "application/json", "{\"result\":\"fail\"}");
			return;
		}
		File dir = new File(StubServer.WORK, "tudou");
		dir.mkdirs();
		Files.write(new File(dir, item.code + ".mp4").toPath(), data);
		String md5 = Http.md5(data, 0, data.length);
		for (Item other : items.values()) {
			if (other != item && md5.equals(other.md5) && other.duplicateOf == null) {
				item.duplicateOf = other.code;
			}
		}
		item.md5 = md5;
		Http.send(exchange, 200, "application/json", "{\"result\":\"ok\",\"itemCode\":" + Http.q(item.code) + "}");
	}

	static byte[] filePart(byte[] body, String contentType) {
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = contentType.substring(at + 9).replaceAll("[\";].*$|^\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (int start = text.indexOf(delimiter); start >= 0; ) {
			int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
			int headersEnd = text.indexOf("\r\n\r\n", start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				return null;
			}
			String headers = text.substring(start, headersEnd);
			if (headers.contains("name=\"file\"")) {
				return text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			}
			start = next + 2;
		}
		return null;
	}

	private static String state(Item item) {
		if (item.md5 == null) {
			return "6";
		}
		if (item.duplicateOf != null) {
			return "5";
		}
		synchronized (item) {
			// The state moves on by query count alone, not by elapsed time, so the second status
			// query already reports normal; a real service reports transcoding for as long as the
			// video takes to process.
			return item.queries++ == 0 ? "3" : "1";
		}
	}

	private static void status(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		if (!knownApp(exchange, p)) {
			return;
		}
		StringBuilder results = new StringBuilder();
		for (String code : p.getOrDefault("itemCodes", "").split(",")) {
			Item item = items.get(code.trim());
			if (item != null) {
				results.append(results.length() == 0 ? "" : ",").append("{\"itemCode\":").append(Http.q(item.code))
						.append(",\"state\":\"").append(state(item)).append("\"}");
			}
		}
		Http.send(exchange, 200, "application/json", "{\"results\":[" + results + "]}");
	}

	private static void info(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		if (!knownApp(exchange, p)) {
			return;
		}
		StringBuilder results = new StringBuilder();
		for (String code : p.getOrDefault("itemCodes", "").split(",")) {
			Item item = items.get(code.trim());
			if (item != null && item.md5 != null) {
				results.append(results.length() == 0 ? "" : ",").append("{\"itemCode\":").append(Http.q(item.code))
						.append(",\"title\":").append(Http.q(item.title))
						.append(",\"picUrl\":").append(Http.q("http://" + HOST + "/v6/video/pic/" + item.code + ".png"))
						.append(",\"playUrl\":").append(Http.q("http://www.tudou.com/programs/view/" + item.code + "/"))
						.append('}');
			}
		}
		Http.send(exchange, 200, "application/json", "{\"results\":[" + results + "]}");
	}

	private static void picture(HttpExchange exchange) throws IOException {
		Item item = items.get(new File(exchange.getRequestURI().getPath()).getName().replaceFirst("\\.png$", ""));
		if (item == null || item.md5 == null) {
			Http.send(exchange, 404, "text/plain", "not found");
			return;
		}
		Http.send(exchange, 200, "image/png", YoukuService.picture(item.md5));
	}
}
