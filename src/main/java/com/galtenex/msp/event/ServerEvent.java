package com.galtenex.msp.event;

import java.net.URL;
import java.util.EventObject;

/**
 * Base of every event that the MSP server reports. The origin URL is the server that sent it.
 */
public class ServerEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final URL origin_url;

	public ServerEvent(Object source, URL origin_url) {
		super(source);
		this.origin_url = origin_url;
	}

	public URL getOriginUrl() {
		return origin_url;
	}
}
