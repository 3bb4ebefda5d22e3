/*
 * Tells listeners that one service, named by its id, became available or unavailable; both values
 * are fixed at construction and read back through getters.
 */
package com.galtenex.msp.event.service;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class ServiceAvailabilityChangeEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final String service_id;
	/**
	 * True when the service became available, false when it became unavailable.
	 */
	private final boolean available;

	public ServiceAvailabilityChangeEvent(Object source, URL origin_url, String service_id, boolean available) {
		super(source, origin_url);
		this.service_id = service_id;
		this.available = available;
	}

	public String getServiceId() {
		return service_id;
	}

	public boolean isAvailable() {
		return available;
	}
}
