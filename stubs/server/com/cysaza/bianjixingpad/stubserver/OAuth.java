// Stand-in (stubs/server, not part of the app): part of the local server that plays the remote servers the app calls.
package com.cysaza.bianjixingpad.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN (not part of the app): the OAuth2 authorization-code steps shared by the stand-in share services.
 * The authorize page stands for the service's login page: it sends the browser on to the app's redirect url with
 * a fresh code. The token endpoint checks the client against the keys of app/appkey.php and answers a token
 * derived from the code; a token carries a seal of its site, so each service can check it without keeping state.
 */
final class OAuth {

	static final long EXPIRES_IN = 7 * 24 * 3600;
	private static final AtomicLong issued = new AtomicLong();

	private OAuth() {
	}

	/** The key record of a site, or null. */
	static String[] client(String site) {
		return AppServer.keys.get(site);
	}

	/** client_id and redirect_uri must be the site's; then 302 to redirect_uri?code=..[&openid=..]. */
	static void authorize(HttpExchange exchange, String site, boolean withOpenId) throws IOException {
		Map<String, String> p = Http.params(exchange);
		String[] client = client(site);
		String id = p.getOrDefault("client_id", "");
		String redirect = p.getOrDefault("redirect_uri", "");
		if (client == null || !(id.equals(client[0]) || id.equals(client[3]) && !id.isEmpty()) || !redirect.equals(client[2])) {
			Http.send(exchange, 400, "text/html", "<html><body>invalid client or redirect_uri</body></html>");
			return;
		}
		String code = Http.sha1("code|" + site + "|" + id + "|" + System.nanoTime() + "|" + issued.incrementAndGet()).substring(0, 20);
		String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
				+ (withOpenId ? "&openid=" + openId(code) + "&openkey=" + Http.sha1("openkey|" + code).substring(0, 16) : "");
		exchange.getResponseHeaders().set("Location", location);
		Http.send(exchange, 302, "text/html", "<html><body><a href=\"" + location + "\">continue</a></body></html>");
	}

	static String openId(String code) {
		return Http.sha1("openid|" + code).substring(0, 32).toUpperCase();
	}

	/**
	 * Checks client_id/client_secret (and redirect_uri when sent) against the site's keys and the code; returns
	 * the token, or null after answering the error (400, JSON {"error":..} the way the services do).
	 */
	static String token(HttpExchange exchange, Map<String, String> p, String site) throws IOException {
		String[] client = client(site);
		String code = p.getOrDefault("code", "");
		String error = null;
		if (client == null || !client[0].equals(p.get("client_id")) || !client[1].equals(p.get("client_secret"))) {
			error = "invalid_client";
		} else if (p.containsKey("redirect_uri") && !client[2].equals(p.get("redirect_uri"))) {
			error = "redirect_uri_mismatch";
		} else if (code.isEmpty() || p.containsKey("grant_type") && !"authorization_code".equals(p.get("grant_type"))) {
			error = "invalid_grant";
		}
		if (error != null) {
			Http.send(exchange, 400, "application/json", "{\"error\":\"" + error + "\"}");
			return null;
		}
		String body = Http.sha1(site + "|" + client[0] + "|" + code).substring(0, 24);
		return body + seal(site, body);
	}

	/** The JSON token reply most services give. */
	static String tokenJson(String token, String extra) {
		return "{\"access_token\":" + Http.q(token) + ",\"expires_in\":" + EXPIRES_IN + ",\"refresh_token\":"
				+ Http.q(Http.sha1("refresh|" + token).substring(0, 32)) + ",\"token_type\":\"bearer\"" + extra + "}";
	}

	/** Whether token was issued by this server's token endpoint of site. */
	static boolean valid(String site, String token) {
		return token != null && token.length() == 36 && seal(site, token.substring(0, 24)).equals(token.substring(24));
	}

	private static String seal(String site, String body) {
		return Http.sha1("stub-seal|" + site + "|" + body).substring(0, 12);
	}

	static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
