package com.galtenex.msp.rpc;

import java.io.InputStream;
import java.util.Map;

/**
 * An HTTP response read by EwHttpClient: status, headers and entity stream.
 */
class EwHttpResponse {
	Map<String, String> headers;
	InputStream in;
	int code;
	String message;

	boolean isOk() {
		return isOk(code);
	}

	static boolean isOk(int code) {
		return code >= 200 && code < 300;
	}
}
