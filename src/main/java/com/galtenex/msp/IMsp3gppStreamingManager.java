/*
 * Lets a client open and close 3GPP streaming services by id and add or remove the listeners that
 * receive their events.
 */
package com.galtenex.msp;

import com.galtenex.msp.event.service.IService3gppStreamingListener;

/**
 * Entry point for the 3GPP Streaming feature.
 */
public interface IMsp3gppStreamingManager {
	void addService3gppStreamingListener(IService3gppStreamingListener l);

	void removeService3gppStreamingListener(IService3gppStreamingListener l);

	void open3gppStreamingService(String service_id) throws MspException;

	void close3gppStreamingService(String service_id) throws MspException;
}
