/*
 * Reports a failed bootstrap load with its cause, whose getMessage gives a fixed readable text for
 * display.
 */
package com.galtenex.msp.event.bootstrap;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class BootstrapFailureEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final EBootstrapFailureCause cause;

	public BootstrapFailureEvent(Object source, URL origin_url, EBootstrapFailureCause cause) {
		super(source, origin_url);
		this.cause = cause;
	}

	public EBootstrapFailureCause getCause() {
		return cause;
	}
}
