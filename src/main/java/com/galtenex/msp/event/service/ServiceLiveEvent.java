/*
 * Base live service event holding its kind and the service id. Subclasses such as
 * ServiceLiveCloseEvent fix the kind in their constructors; a plain instance takes the kind from
 * the caller.
 */
package com.galtenex.msp.event.service;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class ServiceLiveEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final EServiceLiveEventType type;
	private final String service_id;

	public ServiceLiveEvent(Object source, URL origin_url, EServiceLiveEventType type, String service_id) {
		super(source, origin_url);
		this.type = type;
		this.service_id = service_id;
	}

	public EServiceLiveEventType getType() {
		return type;
	}

	public String getServiceId() {
		return service_id;
	}
}
