package com.galtenex.msp.rpc;

/**
 * A JSON-RPC call that failed on this side or on the way to the server.
 */
public class RpcCallException extends Exception {
	private static final long serialVersionUID = 1L;
	private final ERpcCallErrorType error_type;

	public RpcCallException(ERpcCallErrorType error_type, String message) {
		super(message);
		this.error_type = error_type;
	}

	public RpcCallException(ERpcCallErrorType error_type, String message, Throwable cause) {
		super(message, cause);
		this.error_type = error_type;
	}

	public ERpcCallErrorType getErrorType() {
		return error_type;
	}
}
