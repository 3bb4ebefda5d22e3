package com.galtenex.msp;

import java.net.URL;

/**
 * The server refused the request with a negative error code.
 */
public class MspServiceErrorException extends MspException {
	private static final long serialVersionUID = 1L;
	private final int error_code;

	public MspServiceErrorException(int error_code, String message, URL server_url) {
		super(message, server_url);
		this.error_code = error_code;
	}

	public int getErrorCode() {
		return error_code;
	}
}
