/*
 * Marks an AcquisitionEvent as the acquisition starting or ending.
 */
package com.galtenex.msp.event.acquisition;

public enum EAcquisitionEventType {
	STARTED,
	ENDED
}
