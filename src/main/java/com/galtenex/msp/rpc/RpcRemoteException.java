package com.galtenex.msp.rpc;

/**
 * An error that the server answered, with its code and message.
 */
public class RpcRemoteException extends Exception {
	private static final long serialVersionUID = 1L;
	/** The code of an error that the server reports by an event rather than by a reply. */
	public static final int EVENT_ERROR_CODE = -32000;
	private final int error_code;

	public RpcRemoteException(int error_code, String message) {
		super(message);
		this.error_code = error_code;
	}

	public RpcRemoteException(String message) {
		this(EVENT_ERROR_CODE, message);
	}

	public int getErrorCode() {
		return error_code;
	}
}
