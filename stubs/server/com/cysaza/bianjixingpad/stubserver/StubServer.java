// Stand-in (stubs/server, not part of the app): part of the local server that plays the remote servers the app calls.
package com.cysaza.bianjixingpad.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN (not part of the app): the remote servers the app talks to, run on this machine for the tests and the
 * start command. stubs/hosts points their host names at 127.0.0.1; http is served on port 80, https on port 443
 * with the key pair that stubs/build.sh makes (target/stubs.jks). Requests are routed by Host header and path
 * prefix to one small handler per service. Data lives in stubs/server (effect store, version and key files);
 * what the services make (effect packages, uploads) and a log of the requests go to target/stubserver.
 */
public final class StubServer {

	static final File DATA = new File(System.getProperty("stubserver.data", "stubs/server"));
	static final File WORK = new File(System.getProperty("stubserver.work", "target/stubserver"));
	static final File KEYSTORE = new File(System.getProperty("stubserver.keystore", "target/stubs.jks"));

	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService executor;
	private static final List<Route> routes = new ArrayList<>();

	private StubServer() {
	}

	private static final class Route {
		final String host;
		final String prefix;
		final HttpHandler handler;

		Route(String host, String prefix, HttpHandler handler) {
			this.host = host;
			this.prefix = prefix;
			this.handler = handler;
		}
	}

	/**
	 * Starts both servers once; later calls do nothing while they run. A JVM can hold this class in several
	 * class loaders (Robolectric sandboxes) and the ports can be held by another run's StubServer: then that one
	 * answers and this call does nothing.
	 */
	public static synchronized void start() throws IOException {
		if (http != null || System.getProperty(RUNNING) != null) {
			return;
		}
		try {
			bind();
		} catch (java.net.BindException e) {
			if (!servedElsewhere()) {
				throw e;
			}
		}
	}

	private static final String RUNNING = "stubserver.running";

	/** Whether the app server's update page answers from a StubServer that is not this one. */
	private static boolean servedElsewhere() {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + AppServer.HOST
					+ "/app/update.php?type=pad&tover=trial").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(5000);
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("\"apk_url\"");
			}
		} catch (IOException e) {
			return false;
		}
	}

	private static void bind() throws IOException {
		routes.clear();
		EffectStore.register();
		AppServer.register();
		YoukuService.register();
		TudouService.register();
		SinaService.register();
		TencentService.register();
		RenrenService.register();

		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		HttpHandler router = StubServer::dispatch;
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer secure;
		try {
			secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (IOException e) {
			plain.stop(0);
			throw e;
		}
		try {
			secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		} catch (Exception e) {
			plain.stop(0);
			secure.stop(0);
			throw new IOException("https key pair " + KEYSTORE + ": " + e, e);
		}
		for (HttpServer server : new HttpServer[] { plain, secure }) {
			server.createContext("/", router);
			server.setExecutor(executor);
			server.start();
		}
		http = plain;
		https = secure;
		System.setProperty(RUNNING, "true");
	}

	public static synchronized void stop() {
		if (http == null) {
			return;
		}
		http.stop(0);
		https.stop(0);
		executor.shutdownNow();
		http = null;
		https = null;
		System.clearProperty(RUNNING);
	}

	/** Registers a handler for requests to host whose path starts with prefix (the longest prefix wins). */
	static void route(String host, String prefix, HttpHandler handler) {
		routes.add(new Route(host, prefix, handler));
	}

	/** Each request and its status, to target/stubserver/requests.log. */
	private static synchronized void log(String line) {
		try (java.io.FileWriter out = new java.io.FileWriter(new File(WORK, "requests.log"), true)) {
			out.write(new java.util.Date() + " " + line + "\n");
		} catch (IOException e) {
			// the log is only for reading runs
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			store.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		String path = exchange.getRequestURI().getPath();
		Route best = null;
		for (Route route : routes) {
			if (route.host.equals(host) && path.startsWith(route.prefix)
					&& (best == null || route.prefix.length() > best.prefix.length())) {
				best = route;
			}
		}
		try {
			if (best == null) {
				Http.send(exchange, 404, "text/plain", "no such page: " + host + path);
			} else {
				best.handler.handle(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (exchange.getResponseCode() < 0) {
				Http.send(exchange, 500, "text/plain", String.valueOf(e));
			}
		} finally {
			exchange.close();
			log(exchange.getRequestMethod() + " " + host + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
		}
	}
}
