package com.galtenex.msp;

import java.net.URL;

/**
 * The server cannot be reached or closed the connection.
 */
public class MspConnectionException extends MspException {
	private static final long serialVersionUID = 1L;

	public MspConnectionException(String message, URL server_url) {
		super(message, server_url);
	}
}
