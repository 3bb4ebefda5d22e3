package com.galtenex.msp.rpc;

public enum ERpcCallErrorType {
	/** The call cannot be made as set up, for example without a server URL. */
	CONFIGURATION_ERROR,
	/** The server cannot be reached or its HTTP reply is an error. */
	CONNECTION_ERROR,
	/** The request or the reply is not valid JSON-RPC 2.0. */
	PROTOCOL_ERROR
}
