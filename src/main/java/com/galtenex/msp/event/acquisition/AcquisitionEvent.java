/*
 * Reports acquisition starting or ending; which one is the type given at construction, with the
 * source and origin URL kept by ServerEvent.
 */
package com.galtenex.msp.event.acquisition;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class AcquisitionEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final EAcquisitionEventType type;

	public AcquisitionEvent(Object source, URL origin_url, EAcquisitionEventType type) {
		super(source, origin_url);
		this.type = type;
	}

	public EAcquisitionEventType getType() {
		return type;
	}
}
