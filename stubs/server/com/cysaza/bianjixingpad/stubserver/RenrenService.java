// Stand-in (stubs/server, not part of the app): part of the local server that plays the remote servers the app calls.
package com.cysaza.bianjixingpad.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN (not part of the app): Renren. https graph.renren.com/oauth/authorize (client_id is the app id or
 * key) and oauth/token; https api.renren.com/v2/share/url/put, which shares the url with its comment and echoes
 * them ({"response":{..}}); a bad token or a missing url gives the v2 error form with 401/400.
 */
final class RenrenService {

	static final String GRAPH = "graph.renren.com";
	static final String API = "api.renren.com";
	private static final AtomicLong shares = new AtomicLong();

	private RenrenService() {
	}

	static void register() {
		StubServer.route(GRAPH, "/oauth/authorize", e -> OAuth.authorize(e, "renn", false));
		StubServer.route(GRAPH, "/oauth/token", RenrenService::token);
		StubServer.route(API, "/v2/share/url/put", RenrenService::put);
	}

	private static void token(HttpExchange exchange) throws IOException {
		String token = OAuth.token(exchange, Http.params(exchange), "renn");
		if (token != null) {
			Http.send(exchange, 200, "application/json", OAuth.tokenJson(token,
					",\"user\":{\"id\":" + Long.parseLong(token.substring(0, 8), 16) + ",\"name\":\"stub user\"}"));
		}
	}

	private static void put(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		String url = p.getOrDefault("url", "");
		if (!OAuth.valid("renn", p.get("access_token"))) {
			Http.send(exchange, 401, "application/json",
					"{\"error\":{\"code\":\"invalid_authorization.INVALID-TOKEN\",\"message\":\"invalid access token\"}}");
		} else if (url.isEmpty()) {
			Http.send(exchange, 400, "application/json",
					"{\"error\":{\"code\":\"invalid_request.MISSING-PARAMETER\",\"message\":\"url is missing\"}}");
		} else {
			Http.send(exchange, 200, "application/json", "{\"response\":{\"id\":" + (1000 + shares.incrementAndGet())
					+ ",\"url\":" + Http.q(url) + ",\"comment\":" + Http.q(p.getOrDefault("comment", ""))
					+ ",\"shareType\":\"VIDEO\"}}");
		}
	}
}
