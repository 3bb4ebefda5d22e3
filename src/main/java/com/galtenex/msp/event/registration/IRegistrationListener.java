package com.galtenex.msp.event.registration;

/**
 * Listener on the user registration.
 */
public interface IRegistrationListener {
	/**
	 * Notification sent when the server starts the registration.
	 */
	void registrationStarted(RegistrationEvent e);

	/**
	 * Notification sent when the registration is accepted.
	 */
	void registrationSucceed(RegistrationEvent e);

	/**
	 * Notification sent when the registration is refused.
	 */
	void registrationNotAllowed(RegistrationEvent e);

	/**
	 * Notification sent when the registration failed.
	 */
	void registrationError(RegistrationErrorEvent e);
}
