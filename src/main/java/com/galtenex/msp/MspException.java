package com.galtenex.msp;

import java.net.URL;

/**
 * Base of the errors that the MSP library reports. The server URL is the one of the request that
 * failed, or null when none was sent.
 */
public class MspException extends Exception {
	private static final long serialVersionUID = 1L;
	private final URL server_url;

	public MspException(String message, URL server_url) {
		super(message);
		this.server_url = server_url;
	}

	public URL getServerUrl() {
		return server_url;
	}
}
