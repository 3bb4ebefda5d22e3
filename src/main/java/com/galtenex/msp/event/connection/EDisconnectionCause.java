/*
 * Why the connection closed, as carried by DisconnectionEvent.
 */
package com.galtenex.msp.event.connection;

public enum EDisconnectionCause {
	CONNECTION_CLOSED_BY_APPLICATION,
	CONNECTION_CLOSED_BY_CLIENT,
	CONNECTION_CLOSED_BY_SERVER,
	PROTOCOL_ERROR
}
