package com.galtenex.msp.event.service;

/**
 * Listener on the availability of a service.
 */
public interface IServiceListener {
	/**
	 * Notification sent when the service becomes available or unavailable.
	 */
	void serviceAvailabilityChanged(ServiceAvailabilityChangeEvent e);
}
