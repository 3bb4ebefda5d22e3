/*
 * Streaming event for an opened service, its type fixed to OPENED by the constructor.
 */
package com.galtenex.msp.event.streaming;

import java.net.URL;

public class StreamingServiceOpenedEvent extends StreamingServiceEvent {
	private static final long serialVersionUID = 1L;

	public StreamingServiceOpenedEvent(Object source, URL origin_url) {
		super(source, origin_url, EStreamingEventType.OPENED);
	}
}
