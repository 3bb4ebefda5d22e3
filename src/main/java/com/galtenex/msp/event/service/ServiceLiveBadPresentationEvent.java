/*
 * A BAD_PRESENTATION live event carrying one flag for the named service. Each event holds only its
 * own value; nothing here tracks earlier events.
 */
package com.galtenex.msp.event.service;

import java.net.URL;

public class ServiceLiveBadPresentationEvent extends ServiceLiveEvent {
	private static final long serialVersionUID = 1L;
	private final boolean bad_presentation;

	public ServiceLiveBadPresentationEvent(Object source, URL origin_url, String service_id, boolean bad_presentation) {
		super(source, origin_url, EServiceLiveEventType.BAD_PRESENTATION, service_id);
		this.bad_presentation = bad_presentation;
	}

	public boolean isBadPresentation() {
		return bad_presentation;
	}
}
