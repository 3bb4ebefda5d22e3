package com.galtenex.msp.event.engine;

/**
 * Listener on the MSP engine.
 */
public interface IEngineListener {
	/**
	 * Notification sent when a software update is available.
	 */
	void softwareUpdate(EngineSoftwareUpdateEvent e);
}
