/*
 * Each registration outcome carries a fixed readable message, set by the private constructor and
 * returned by getMessage.
 */
package com.galtenex.msp.event.registration;

public enum ERegistrationEventType {
	START("Registration started"),
	SUCCESS("Registration succeeded"),
	NOT_ALLOWED("Registration not allowed"),
	ERROR("Registration error");

	private final String message;

	private ERegistrationEventType(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
