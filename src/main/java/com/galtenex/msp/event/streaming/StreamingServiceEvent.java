/*
 * Base server event for streaming services; adds an EStreamingEventType, set to OPENED or CLOSED
 * by the subclasses, that listeners read through getType.
 */
package com.galtenex.msp.event.streaming;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class StreamingServiceEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	
	EStreamingEventType type;

	public StreamingServiceEvent(Object source, URL origin_url, EStreamingEventType type) {
		super(source, origin_url);
		this.type = type;
	}

	public EStreamingEventType getType() {
		return type;
	}
}
