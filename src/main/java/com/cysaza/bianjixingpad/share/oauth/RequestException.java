package com.cysaza.bianjixingpad.share.oauth;

import java.io.IOException;

/**
 * A failed HTTP request: either a reply with an unexpected status (the error code is that HTTP
 * status) or an I/O failure (error code 0).
 */
public class RequestException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public RequestException(String message, int httpStatus) {
		super(message);
		errorCode = httpStatus;
	}

	public RequestException(IOException cause) {
		super(cause.getMessage(), cause);
		errorCode = 0;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
