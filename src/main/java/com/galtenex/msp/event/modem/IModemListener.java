package com.galtenex.msp.event.modem;

/**
 * Listener on the modem.
 */
public interface IModemListener {
	/**
	 * Notification sent when the modem is disabled.
	 */
	void modemDisabled(ModemEvent e);

	/**
	 * Notification sent when the modem is enabled.
	 */
	void modemEnabled(ModemEvent e);

	/**
	 * Notification sent when no modem device is found.
	 */
	void modemNoDevice(ModemEvent e);

	/**
	 * Notification sent when the modem device is off.
	 */
	void modemDeviceOff(ModemEvent e);

	/**
	 * Notification sent when the modem serves its maximum number of user equipments.
	 */
	void modemMaxUEReached(ModemEvent e);

	/**
	 * Notification of the modem type.
	 */
	void modemType(ModemTypeEvent e);
}
