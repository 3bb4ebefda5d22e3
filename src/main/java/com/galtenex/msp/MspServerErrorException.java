package com.galtenex.msp;

import java.net.URL;

/**
 * The server is not a compatible MSP server or its reply cannot be understood.
 */
public class MspServerErrorException extends MspException {
	private static final long serialVersionUID = 1L;

	public MspServerErrorException(String message, URL server_url) {
		super(message, server_url);
	}
}
