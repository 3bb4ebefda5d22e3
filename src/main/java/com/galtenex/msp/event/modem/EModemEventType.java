/*
 * Modem state changes that a ModemEvent reports through its type.
 */
package com.galtenex.msp.event.modem;

public enum EModemEventType {
	MODEM_DISABLED,
	MODEM_ENABLED,
	MODEM_NO_DEVICE,
	MODEM_DEVICE_OFF,
	MODEM_MAX_UE_REACHED
}
