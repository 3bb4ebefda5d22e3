/*
 * Base streaming event holding the kind and the service id. Its subclasses also take the kind as a
 * constructor argument, so one opened-event class serves both OPENED and ALREADY_OPENED.
 */
package com.galtenex.msp.event.service;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class ServiceStreamingEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final EServiceStreamingEventType type;
	private final String service_id;

	public ServiceStreamingEvent(Object source, URL origin_url, EServiceStreamingEventType type, String service_id) {
		super(source, origin_url);
		this.type = type;
		this.service_id = service_id;
	}

	public EServiceStreamingEventType getType() {
		return type;
	}

	public String getServiceId() {
		return service_id;
	}
}
