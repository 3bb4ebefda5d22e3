package com.galtenex.msp.event.service;

/**
 * Listener on the 3GPP streaming services.
 */
public interface IService3gppStreamingListener {
	/**
	 * Notification sent when the 3GPP streaming service is opened.
	 */
	void streaming3gppServiceOpened(Service3gppStreamingOpenedEvent e);

	/**
	 * Notification sent when the 3GPP streaming service to open was already opened.
	 */
	void streaming3gppServiceAlreadyOpened(Service3gppStreamingOpenedEvent e);

	/**
	 * Notification sent when the 3GPP streaming service is closed.
	 */
	void streaming3gppServiceClosed(Service3gppStreamingEvent e);

	/**
	 * Notification sent when the 3GPP streaming service to close was already closed.
	 */
	void streaming3gppServiceAlreadyClosed(Service3gppStreamingEvent e);
}
