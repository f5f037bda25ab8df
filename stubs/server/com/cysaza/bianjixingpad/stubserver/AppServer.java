// Stand-in (stubs/server, not part of the app): part of the local server that plays the remote servers the app calls.
package com.cysaza.bianjixingpad.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN (not part of the app): the app's own server www.bianjixingpad.example (R.string.homepage_url).
 * arpay.php (pay status) and androidcheck.php (account login) always refuse: no device and no account has paid
 * here, so neither ever answers "101". app/update.php answers the record of stubs/server/app/update.txt for the
 * asked "tover"; app/appkey.php (a POST with the device id) answers the per-site keys of stubs/server/app/appkeys.txt, whose time of change
 * is the last_appkeytime of the update record. The APK an update names is a small package built at start and
 * served at app/apk/.
 */
final class AppServer {

	static final String HOST = "www.bianjixingpad.example";

	/** site -> {key, secret, redirect url, id}, from appkeys.txt. */
	static final Map<String, String[]> keys = new LinkedHashMap<>();
	private static final Properties versions = new Properties();
	private static File keyFile;

	private AppServer() {
	}

	static void register() throws IOException {
		keyFile = new File(StubServer.DATA, "app/appkeys.txt");
		keys.clear();
		for (String line : Files.readAllLines(keyFile.toPath())) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				String[] f = line.split("\\|", -1);
				keys.put(f[0].trim(), new String[] { f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim() });
			}
		}
		versions.clear();
		try (InputStream in = new FileInputStream(new File(StubServer.DATA, "app/update.txt"))) {
			versions.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		File apkDir = new File(StubServer.WORK, "app");
		apkDir.mkdirs();
		for (String name : versions.stringPropertyNames()) {
			if (name.endsWith(".apk")) {
				String tover = name.substring(0, name.length() - 4);
				buildApk(new File(apkDir, versions.getProperty(name)), tover);
			}
		}
		StubServer.route(HOST, "/arpay.php", AppServer::pay);
		StubServer.route(HOST, "/androidcheck.php", AppServer::login);
		StubServer.route(HOST, "/app/update.php", AppServer::update);
		StubServer.route(HOST, "/app/appkey.php", AppServer::appKeys);
		StubServer.route(HOST, "/app/apk/", e -> Http.file(e,
				new File(apkDir, new File(e.getRequestURI().getPath()).getName()), "application/vnd.android.package-archive"));
	}

	/** A zip (the form of an APK) naming the version it stands for. */
	private static void buildApk(File file, String tover) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("STAND-IN.txt"));
			zip.write(("Stand-in update package of the stub server: " + tover + " version "
					+ versions.getProperty(tover + ".version_name") + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
	}

	/** act=check: "100" (not paid) for any device, known or not; act=pay: the pay page, which can take no payment here. */
	private static void pay(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		if ("pay".equals(p.get("act"))) {
			Http.send(exchange, 200, "text/html; charset=utf-8", "<html><body><p>Payment for device "
					+ p.getOrDefault("id", "").replaceAll("[^\\w-]", "") + " (" + p.getOrDefault("type", "").replaceAll("\\W", "")
					+ "): this test server takes no payments.</p></body></html>");
		} else if ("check".equals(p.get("act"))) {
			Http.send(exchange, 200, "text/plain", "100");
		} else {
			Http.send(exchange, 400, "text/plain", "bad request");
		}
	}

	/** No account exists here: "102" (wrong user name or password), "100" without a device id. */
	private static void login(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		Http.send(exchange, 200, "text/plain", p.getOrDefault("deviceid", "").isEmpty() ? "100" : "102");
	}

	private static void update(HttpExchange exchange) throws IOException {
		Map<String, String> p = Http.params(exchange);
		String tover = p.getOrDefault("tover", "");
		String apk = versions.getProperty(tover + ".apk");
		if (!"pad".equals(p.get("type")) || apk == null) {
			Http.send(exchange, 200, "application/json", "{\"error\":1,\"msg\":\"no such version\"}");
			return;
		}
		File file = new File(StubServer.WORK, "app/" + apk);
		Http.send(exchange, 200, "application/json; charset=utf-8", "{\"error\":0"
				+ ",\"apk_url\":" + Http.q("http://" + HOST + "/app/apk/" + apk)
				+ ",\"apk_len\":" + file.length()
				+ ",\"description\":" + Http.q(versions.getProperty(tover + ".description", ""))
				+ ",\"version_code\":" + versions.getProperty(tover + ".version_code", "0")
				+ ",\"version_name\":" + Http.q(versions.getProperty(tover + ".version_name", ""))
				+ ",\"last_appkeytime\":" + keyFile.lastModified() / 1000 + "}");
	}

	private static void appKeys(HttpExchange exchange) throws IOException {
		Http.params(exchange); // the form (deviceid): the keys are the same for every device
		if (!"POST".equals(exchange.getRequestMethod())) {
			Http.send(exchange, 200, "application/json", "{\"error\":1,\"msg\":\"POST the device id\"}");
			return;
		}
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String[]> e : keys.entrySet()) {
			String[] k = e.getValue();
			data.append(data.length() == 0 ? "" : ",").append("{\"site\":").append(Http.q(e.getKey()))
					.append(",\"key\":").append(Http.q(k[0])).append(",\"secret\":").append(Http.q(k[1]))
					.append(",\"url\":").append(Http.q(k[2])).append(",\"id\":").append(Http.q(k[3])).append('}');
		}
		Http.send(exchange, 200, "application/json; charset=utf-8", "{\"error\":0,\"data\":[" + data + "]}");
	}
}
