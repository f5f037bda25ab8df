// Stand-in (stubs/server, not part of the app): part of the local server that plays the remote servers the app calls.
package com.cysaza.bianjixingpad.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN (not part of the app): Tencent Weibo, https open.t.qq.com: cgi-bin/oauth2/authorize (the redirect
 * carries code, openid and openkey) and access_token (a form-encoded reply), and api/t/add_video, which posts the
 * video link with its text and echoes it. Replies are JSON {ret, errcode, msg, data} with HTTP 200; errcode 75
 * is the same video link posted twice by one user, 37 a bad token, 36 a missing parameter.
 */
final class TencentService {

	static final String HOST = "open.t.qq.com";
	private static final Set<String> posted = ConcurrentHashMap.newKeySet();

	private TencentService() {
	}

	static void register() {
		posted.clear();
		StubServer.route(HOST, "/cgi-bin/oauth2/authorize", e -> OAuth.authorize(e, "tencent", true));
		StubServer.route(HOST, "/cgi-bin/oauth2/access_token", TencentService::token);
		StubServer.route(HOST, "/api/t/add_video", TencentService::addVideo);
	}

	private static void token(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		String token = OAuth.token(exchange, p, "tencent");
		if (token != null) {
			Http.send(exchange, 200, "text/plain", "access_token=" + token + "&expires_in=" + OAuth.EXPIRES_IN
					+ "&refresh_token=" + Http.sha1("refresh|" + token).substring(0, 32) + "&openid=" + OAuth.openId(p.get("code"))
					+ "&name=stub_user&nick=" + OAuth.encode("stub user"));
		}
	}

	private static void reply(HttpExchange exchange, int ret, int errcode, String msg, String data) throws IOException {
		Http.send(exchange, 200, "application/json", "{\"ret\":" + ret + ",\"errcode\":" + errcode + ",\"msg\":" + Http.q(msg)
				+ ",\"data\":" + data + "}");
	}

	private static void addVideo(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		String token = p.get("access_token");
		String link = p.getOrDefault("video_url", "");
		String openId = p.getOrDefault("openid", "");
		if (!OAuth.valid("tencent", token) || !OAuth.client("tencent")[0].equals(p.get("oauth_consumer_key"))) {
			reply(exchange, 3, 37, "check token error", "null");
		} else if (link.isEmpty() || openId.isEmpty() || openId.equals("null")) {
			reply(exchange, 1, 36, "missing video_url or openid", "null");
		} else if (!posted.add(openId + "|" + link)) {
			reply(exchange, 4, 75, "video already posted", "null");
		} else {
			String id = String.valueOf(Long.parseLong(Http.sha1(openId + "|" + link).substring(0, 14), 16));
			reply(exchange, 0, 0, "ok", "{\"id\":\"" + id + "\",\"time\":" + System.currentTimeMillis() / 1000
					+ ",\"text\":" + Http.q(p.getOrDefault("content", "")) + ",\"video_url\":" + Http.q(link) + "}");
		}
	}
}
