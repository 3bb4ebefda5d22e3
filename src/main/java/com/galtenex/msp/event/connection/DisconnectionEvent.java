/*
 * Reports a closed connection to the MSP server, with its cause set once at construction.
 */
package com.galtenex.msp.event.connection;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class DisconnectionEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final EDisconnectionCause cause;

	public DisconnectionEvent(Object source, URL origin_url, EDisconnectionCause cause) {
		super(source, origin_url);
		this.cause = cause;
	}

	public EDisconnectionCause getCause() {
		return cause;
	}
}
