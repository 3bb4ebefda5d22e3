/*
 * A TRANSMISSION_MODE live event reporting the EServiceTransmissionMode, broadcast or unicast, of
 * the named service.
 */
package com.galtenex.msp.event.service;

import java.net.URL;

public class ServiceLiveTransmissionModeEvent extends ServiceLiveEvent {
	private static final long serialVersionUID = 1L;
	private final EServiceTransmissionMode mode;

	public ServiceLiveTransmissionModeEvent(Object source, URL origin_url, String service_id, EServiceTransmissionMode mode) {
		super(source, origin_url, EServiceLiveEventType.TRANSMISSION_MODE, service_id);
		this.mode = mode;
	}

	public EServiceTransmissionMode getMode() {
		return mode;
	}
}
