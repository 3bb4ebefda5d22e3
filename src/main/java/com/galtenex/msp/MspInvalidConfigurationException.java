package com.galtenex.msp;

/**
 * The library is not set up for the call, for example no server URL is given.
 */
public class MspInvalidConfigurationException extends MspException {
	private static final long serialVersionUID = 1L;

	public MspInvalidConfigurationException(String message) {
		super(message, null);
	}
}
