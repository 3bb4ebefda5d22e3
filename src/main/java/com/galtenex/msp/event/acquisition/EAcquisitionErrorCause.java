/*
 * Reasons an acquisition can fail, carried by AcquisitionErrorEvent.
 */
package com.galtenex.msp.event.acquisition;

public enum EAcquisitionErrorCause {
	UNKNOWN_ERROR,
	NO_SIGNAL,
	DOWNLOAD_ERROR,
	PARSING_ERROR
}
