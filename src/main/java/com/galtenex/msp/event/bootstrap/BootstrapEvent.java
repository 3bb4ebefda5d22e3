/*
 * Reports the bootstrap load starting or succeeding, as the type fixed at construction; failures
 * use BootstrapFailureEvent.
 */
package com.galtenex.msp.event.bootstrap;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class BootstrapEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final EBootstrapEventType type;

	public BootstrapEvent(Object source, URL origin_url, EBootstrapEventType type) {
		super(source, origin_url);
		this.type = type;
	}

	public EBootstrapEventType getType() {
		return type;
	}
}
