package com.galtenex.msp;

import java.net.URL;

/**
 * The server answered the request with a warning: a non-negative error code.
 */
public class MspServiceWarningException extends MspException {
	private static final long serialVersionUID = 1L;
	private final int error_code;

	public MspServiceWarningException(int error_code, String message, URL server_url) {
		super(message, server_url);
		this.error_code = error_code;
	}

	public int getErrorCode() {
		return error_code;
	}
}
