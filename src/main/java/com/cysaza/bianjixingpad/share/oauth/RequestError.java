package com.cysaza.bianjixingpad.share.oauth;

/**
 * An authorization that did not complete: the message, an error code and the URL it happened at.
 */
public class RequestError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String failingUrl;

	public RequestError(String message, int errorCode, String failingUrl) {
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}

	@Override
	public String toString() {
		return "RequestError(" + errorCode + ", " + getMessage() + ", " + failingUrl + ")";
	}
}
