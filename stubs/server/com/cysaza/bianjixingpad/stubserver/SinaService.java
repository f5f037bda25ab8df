// Stand-in (stubs/server, not part of the app): part of the local server that plays the remote servers the app calls.
package com.cysaza.bianjixingpad.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN (not part of the app): Sina Weibo, https api.weibo.com: oauth2/authorize and access_token, and
 * 2/statuses/update.json, which posts the status text (the app's tag and video link) and echoes it with an id
 * taken from it. The same text twice from one token is refused as Weibo does (error 20019).
 */
final class SinaService {

	static final String HOST = "api.weibo.com";
	private static final Set<String> posted = ConcurrentHashMap.newKeySet();

	private SinaService() {
	}

	static void register() {
		posted.clear();
		StubServer.route(HOST, "/oauth2/authorize", e -> OAuth.authorize(e, "sina", false));
		StubServer.route(HOST, "/oauth2/access_token", SinaService::token);
		StubServer.route(HOST, "/2/statuses/update.json", SinaService::update);
	}

	private static void token(HttpExchange exchange) throws IOException {
		String token = OAuth.token(exchange, Http.params(exchange), "sina");
		if (token != null) {
			Http.send(exchange, 200, "application/json", OAuth.tokenJson(token, ",\"uid\":\"" + Long.parseLong(token.substring(0, 8), 16) + "\""));
		}
	}

	private static void error(HttpExchange exchange, int status, int code, String text) throws IOException {
		Http.send(exchange, status, "application/json", "{\"error\":" + Http.q(text) + ",\"error_code\":" + code
				+ ",\"request\":\"/2/statuses/update.json\"}");
	}

	private static void update(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		String token = p.get("access_token");
		String status = p.getOrDefault("status", "").trim();
		if (!OAuth.valid("sina", token)) {
			error(exchange, 401, 21332, "invalid_access_token");
		} else if (!OAuth.client("sina")[0].equals(p.get("source"))) {
			error(exchange, 400, 21301, "source paramter(appkey) is missing or invalid");
		} else if (status.isEmpty()) {
			error(exchange, 400, 20008, "content is null!");
		} else if (!posted.add(token + "|" + status)) {
			error(exchange, 400, 20019, "repeated weibo text!");
		} else {
			long id = Long.parseLong(Http.sha1(token + "|" + status).substring(0, 15), 16);
			Http.send(exchange, 200, "application/json", "{\"id\":" + id + ",\"idstr\":\"" + id + "\",\"text\":" + Http.q(status)
					+ ",\"created_at\":" + Http.q(new java.util.Date().toString()) + "}");
		}
	}
}
