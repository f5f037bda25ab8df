/*
 * An X509TrustManager whose two check methods have empty bodies and whose getAcceptedIssuers
 * returns null; it keeps the factory passed in as owner.
 */
package com.cysaza.bianjixingpad.upload.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager{
	
	final TrustingSSLSocketFactory owner;
	
	TrustAllManager(TrustingSSLSocketFactory owner) {
		this.owner = owner;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
