/*
 * A streaming event for 3GPP services; it adds nothing to ServiceStreamingEvent and passes every
 * argument straight up.
 */
package com.galtenex.msp.event.service;

import java.net.URL;

public class Service3gppStreamingEvent extends ServiceStreamingEvent {
	private static final long serialVersionUID = 1L;

	public Service3gppStreamingEvent(Object source, URL origin_url, EServiceStreamingEventType type, String service_id) {
		super(source, origin_url, type, service_id);
	}
}
