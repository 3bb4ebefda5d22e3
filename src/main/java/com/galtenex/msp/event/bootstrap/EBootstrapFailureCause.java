/*
 * Each cause carries a fixed readable message, set by the private constructor and returned by
 * getMessage.
 */
package com.galtenex.msp.event.bootstrap;

public enum EBootstrapFailureCause {
	UNKNOWN_ERROR("Unknown error"),
	NOT_FOUND("Bootstrap not found"),
	DOWNLOAD_ERROR("Bootstrap download failed"),
	PARSING_ERROR("Bootstrap cannot be parsed");

	private final String message;

	private EBootstrapFailureCause(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
