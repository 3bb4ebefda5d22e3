/*
 * Reports a change of service metadata; its type, set at construction, has CHANGED as its only
 * value.
 */
package com.galtenex.msp.event.acquisition;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class MetadataEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final EMetadataEventType type;

	public MetadataEvent(Object source, URL origin_url, EMetadataEventType type) {
		super(source, origin_url);
		this.type = type;
	}

	public EMetadataEventType getType() {
		return type;
	}
}
