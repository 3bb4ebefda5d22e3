package com.galtenex.msp.rpc;

import java.io.IOException;

/**
 * Decodes the result of an RPC call into the objects that the caller returns.
 */
interface IRpcDataTranslator {
	Object translate(Object result) throws RpcCallException, IOException;
}
