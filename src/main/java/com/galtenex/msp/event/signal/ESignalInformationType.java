/*
 * Kinds of signal measure; each SignalInformation subclass fixes one.
 */
package com.galtenex.msp.event.signal;

public enum ESignalInformationType {
	BSSI,
	RSSI,
	SNR,
	RSRP,
	RSRQ,
	BLER
}
