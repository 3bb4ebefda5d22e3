package com.galtenex.msp.event.connection;

/**
 * Listener on the connection to the MSP server.
 */
public interface IConnectionListener {
	/**
	 * Notification sent when the server answers after a disconnection.
	 */
	void mspConnected(ConnectionEvent e);

	/**
	 * Notification sent when the connection is closed, with its cause.
	 */
	void mspDisconnected(DisconnectionEvent e);

	/**
	 * Notification sent when the server's reply or event cannot be understood.
	 */
	void mspProtocolError(ProtocolErrorEvent e);
}
