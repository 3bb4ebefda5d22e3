/*
 * A QUALITY_INDICATION live event carrying one success flag for the named service, set at
 * construction and read through isSuccess.
 */
package com.galtenex.msp.event.service;

import java.net.URL;

public class ServiceLiveServiceQualityIndicationEvent extends ServiceLiveEvent {
	private static final long serialVersionUID = 1L;
	private final boolean success;

	public ServiceLiveServiceQualityIndicationEvent(Object source, URL origin_url, String service_id, boolean success) {
		super(source, origin_url, EServiceLiveEventType.QUALITY_INDICATION, service_id);
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
