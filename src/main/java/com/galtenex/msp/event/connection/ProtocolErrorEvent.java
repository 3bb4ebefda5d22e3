package com.galtenex.msp.event.connection;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

/**
 * Sent when the server's reply or event cannot be understood. The type tells which side the
 * error comes from, "server" or "msp".
 */
public class ProtocolErrorEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final String type;
	private final String message;

	public ProtocolErrorEvent(Object source, URL origin_url, String type, String message) {
		super(source, origin_url);
		this.type = type;
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
