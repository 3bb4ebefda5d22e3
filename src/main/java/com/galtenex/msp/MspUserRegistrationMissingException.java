package com.galtenex.msp;

import java.net.URL;

/**
 * The call needs a registered user, and the user is not registered or no registration
 * parameters are given.
 */
public class MspUserRegistrationMissingException extends MspException {
	private static final long serialVersionUID = 1L;

	public MspUserRegistrationMissingException(String message, URL server_url) {
		super(message, server_url);
	}
}
