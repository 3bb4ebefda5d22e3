package com.galtenex.msp.event.bootstrap;

/**
 * Listener on the bootstrap load.
 */
public interface IBootstrapListener {
	/**
	 * Notification sent when the bootstrap load starts.
	 */
	void bootstrapLoadStarted(BootstrapEvent e);

	/**
	 * Notification sent when the bootstrap is loaded.
	 */
	void bootstrapLoadSuccess(BootstrapEvent e);

	/**
	 * Notification sent when the bootstrap load fails.
	 */
	void bootstrapLoadFailed(BootstrapFailureEvent e);
}
