/*
 * Reasons a session stops, each with a readable message; file download stop events and live close
 * events both carry one.
 */
package com.galtenex.msp.event.service;

public enum ESessionStopCause {
	APPLICATION_REQUEST("Stopped at the application's request"),
	END_OF_SESSION("End of the broadcast session"),
	SIGNAL_LOST("Broadcast signal lost"),
	INTERNAL_ERROR("Internal error");

	private final String message;

	private ESessionStopCause(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
