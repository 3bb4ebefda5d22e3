/*
 * Kinds of live service event, stored by ServiceLiveEvent and returned by getType.
 */
package com.galtenex.msp.event.service;

public enum EServiceLiveEventType {
	OPEN,
	MPD_READY,
	CLOSE,
	QUALITY_INDICATION,
	BAD_PRESENTATION,
	TRANSMISSION_MODE
}
