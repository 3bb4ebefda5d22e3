package com.galtenex.msp.rpc;

/**
 * What an RPC call needs of the user registration.
 */
enum ERegistrationNeed {
	/** The call needs no user; while unregistered only the server version is checked. */
	NO_REGISTRATION(false),
	/** The call needs a user but does not register one again when the server lost it. */
	OPTIONNAL(true),
	/** The event poll: it fetches the registration result, so it must never wait for it. */
	PROGRESSING(false),
	/** The call needs a registered user. */
	ACCEPTED(true);

	private final boolean wait_registration_end;

	private ERegistrationNeed(boolean wait_registration_end) {
		this.wait_registration_end = wait_registration_end;
	}

	/**
	 * @return true if the call waits for the result of a registration in progress
	 */
	boolean waitRegistrationEnd() {
		return wait_registration_end;
	}
}
