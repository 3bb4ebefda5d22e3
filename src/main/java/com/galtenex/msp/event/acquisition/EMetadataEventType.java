/*
 * The single kind of MetadataEvent: the service metadata changed.
 */
package com.galtenex.msp.event.acquisition;

public enum EMetadataEventType {
	CHANGED
}
