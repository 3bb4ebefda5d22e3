/*
 * A registration failure: the constructor fixes the inherited type to ERROR, while cause keeps the
 * separate ERegistrationEventType that describes the failure, and the application identity is
 * passed through unchanged.
 */
package com.galtenex.msp.event.registration;

import com.galtenex.msp.MspRegistrationParameters;

import java.net.URL;

public class RegistrationErrorEvent extends RegistrationEvent {
	private static final long serialVersionUID = 1L;
	private final ERegistrationEventType cause;

	public RegistrationErrorEvent(Object source, URL origin_url,
			MspRegistrationParameters application_identity, ERegistrationEventType cause) {
		super(source, origin_url, ERegistrationEventType.ERROR, application_identity);
		this.cause = cause;
	}

	public ERegistrationEventType getCause() {
		return cause;
	}
}
