package com.cysaza.bianjixingpad.upload.http;

import org.apache.http.HttpHost;

/**
 * The device's HTTP proxy setting, as Android publishes it in the http.proxyHost and
 * http.proxyPort system properties (what android.net.Proxy.getDefaultHost/Port read).
 */
public class ProxyHelper {

	/** The proxy to send requests through, or null when none is set. */
	public static HttpHost getProxy() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0) {
			return null;
		}
		int port = 80;
		try {
			port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
		} catch (NumberFormatException e) {
		}
		return new HttpHost(host, port);
	}
}
