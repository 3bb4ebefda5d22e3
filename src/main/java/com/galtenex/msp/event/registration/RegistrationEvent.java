package com.galtenex.msp.event.registration;

import com.galtenex.msp.MspRegistrationParameters;
import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

/**
 * The application identity holds the user identifier and the package name that the server
 * reports; its service classes are null.
 */
public class RegistrationEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final ERegistrationEventType type;
	private final MspRegistrationParameters application_identity;

	public RegistrationEvent(Object source, URL origin_url, ERegistrationEventType type,
			MspRegistrationParameters application_identity) {
		super(source, origin_url);
		this.type = type;
		this.application_identity = application_identity;
	}

	public ERegistrationEventType getType() {
		return type;
	}

	public MspRegistrationParameters getApplicationIdentity() {
		return application_identity;
	}
}
