package com.galtenex.msp.rpc;

import java.net.URL;

/**
 * Callback on the state of an RPC connection.
 */
public interface IConnectionStatusNotify {
	void connectionError(URL server_url);
}
