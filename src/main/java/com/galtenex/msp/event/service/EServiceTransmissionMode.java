/*
 * The two transmission modes a live service can report, each with a display message.
 */
package com.galtenex.msp.event.service;

public enum EServiceTransmissionMode {
	BROADCAST("Broadcast"),
	UNICAST("Unicast");

	private final String message;

	private EServiceTransmissionMode(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
