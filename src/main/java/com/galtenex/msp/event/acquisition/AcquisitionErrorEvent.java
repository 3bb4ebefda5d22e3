/*
 * Reports a failed service guide acquisition; the cause is set in the constructor and read through
 * getCause, alongside the inherited server URL.
 */
package com.galtenex.msp.event.acquisition;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class AcquisitionErrorEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final EAcquisitionErrorCause cause;

	public AcquisitionErrorEvent(Object source, URL origin_url, EAcquisitionErrorCause cause) {
		super(source, origin_url);
		this.cause = cause;
	}

	public EAcquisitionErrorCause getCause() {
		return cause;
	}
}
