package com.galtenex.msp.event.connection;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

/**
 * Sent on the first good reply of the server after a disconnection.
 */
public class ConnectionEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;

	public ConnectionEvent(Object source, URL origin_url) {
		super(source, origin_url);
	}
}
