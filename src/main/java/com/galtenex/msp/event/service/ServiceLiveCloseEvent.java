/*
 * A CLOSE live event for the named service, with the ESessionStopCause that ended it, fixed at
 * construction and returned by getCause.
 */
package com.galtenex.msp.event.service;

import java.net.URL;

public class ServiceLiveCloseEvent extends ServiceLiveEvent {
	private static final long serialVersionUID = 1L;
	private final ESessionStopCause cause;

	public ServiceLiveCloseEvent(Object source, URL origin_url, String service_id, ESessionStopCause cause) {
		super(source, origin_url, EServiceLiveEventType.CLOSE, service_id);
		this.cause = cause;
	}

	public ESessionStopCause getCause() {
		return cause;
	}
}
