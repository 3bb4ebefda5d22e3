/*
 * Reasons a file download can fail, each with a fixed readable message; a
 * ServiceFileDownloadFailEvent carries one of them.
 */
package com.galtenex.msp.event.service;

public enum EFileCastingFailCause {
	UNKNOWN_ERROR("Unknown error"),
	FILE_NOT_FOUND("File not found in the service"),
	STORAGE_FULL("Not enough storage"),
	FEC_DECODING_FAILED("FEC decoding failed"),
	REPAIR_FAILED("File repair failed");

	private final String message;

	private EFileCastingFailCause(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
