/*
 * Kinds of streaming event, passed in by callers of ServiceStreamingEvent.
 */
package com.galtenex.msp.event.service;

public enum EServiceStreamingEventType {
	OPENED,
	ALREADY_OPENED,
	CLOSED,
	ALREADY_CLOSED
}
