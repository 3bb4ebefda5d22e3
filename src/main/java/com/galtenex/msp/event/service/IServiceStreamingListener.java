package com.galtenex.msp.event.service;

/**
 * Listener on the streaming services.
 */
public interface IServiceStreamingListener {
	/**
	 * Notification sent when the streaming service is opened.
	 */
	void streamingOpened(ServiceStreamingOpenedEvent e);

	/**
	 * Notification sent when the streaming service to open was already opened.
	 */
	void streamingAlreadyOpened(ServiceStreamingOpenedEvent e);

	/**
	 * Notification sent when the streaming service is closed.
	 */
	void streamingClosed(ServiceStreamingEvent e);

	/**
	 * Notification sent when the streaming service to close was already closed.
	 */
	void streamingAlreadyClosed(ServiceStreamingEvent e);
}
