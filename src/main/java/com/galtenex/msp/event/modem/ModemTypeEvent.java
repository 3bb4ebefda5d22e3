package com.galtenex.msp.event.modem;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

/**
 * The type is the modem's own name for its kind, as the server reports it.
 */
public class ModemTypeEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final String type;

	public ModemTypeEvent(Object source, URL origin_url, String type) {
		super(source, origin_url);
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
