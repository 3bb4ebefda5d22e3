/*
 * Streaming event for a closed service, its type fixed to CLOSED by the constructor.
 */
package com.galtenex.msp.event.streaming;

import java.net.URL;

public class StreamingServiceClosedEvent extends StreamingServiceEvent {
	private static final long serialVersionUID = 1L;

	public StreamingServiceClosedEvent(Object source, URL origin_url) {
		super(source, origin_url, EStreamingEventType.CLOSED);
	}
}
