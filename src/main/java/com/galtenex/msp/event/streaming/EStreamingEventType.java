/*
 * A two-valued streaming event kind, without the ALREADY_ states of EServiceStreamingEventType.
 */
package com.galtenex.msp.event.streaming;

public enum EStreamingEventType {
	OPENED,
	CLOSED
}
