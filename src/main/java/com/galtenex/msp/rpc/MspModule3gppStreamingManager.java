/*
 * Keeps the listeners for 3GPP streaming events and delivers each event to them. Adding and
 * removing go through the base class helpers, which lock the list and ignore a listener already
 * present. Each fire method hands fire a lambda that calls one listener method, so delivery runs
 * under the same lock, and a listener that throws is reported through handleException without
 * stopping the others.
 */
package com.galtenex.msp.rpc;

import com.galtenex.msp.IMsp3gppStreamingManager;
import com.galtenex.msp.event.service.IService3gppStreamingListener;
import com.galtenex.msp.event.service.Service3gppStreamingEvent;
import com.galtenex.msp.event.service.Service3gppStreamingOpenedEvent;

import java.util.ArrayList;

/**
 * Dispatches the 3GPP streaming events to their listeners.
 */
abstract class MspModule3gppStreamingManager extends MspAbstractModule implements IMsp3gppStreamingManager {

	/**
	 * This list is also the lock object, so an add or remove from another thread waits until any
	 * delivery in progress ends.
	 */
	private final ArrayList<IService3gppStreamingListener> all_service_3gpp_streaming_listeners = new ArrayList<IService3gppStreamingListener>();

	@Override
	public void addService3gppStreamingListener(IService3gppStreamingListener listener) {
		addListener(all_service_3gpp_streaming_listeners, listener);
	}

	@Override
	public void removeService3gppStreamingListener(IService3gppStreamingListener listener) {
		removeListener(all_service_3gpp_streaming_listeners, listener);
	}

	void fireStreaming3gppServiceOpened(Service3gppStreamingOpenedEvent event) {
		fire(all_service_3gpp_streaming_listeners, listener -> listener.streaming3gppServiceOpened(event));
	}

	void fireStreaming3gppServiceAlreadyOpened(Service3gppStreamingOpenedEvent event) {
		fire(all_service_3gpp_streaming_listeners, listener -> listener.streaming3gppServiceAlreadyOpened(event));
	}

	void fireStreaming3gppServiceClosed(Service3gppStreamingEvent event) {
		fire(all_service_3gpp_streaming_listeners, listener -> listener.streaming3gppServiceClosed(event));
	}

	void fireStreaming3gppServiceAlreadyClosed(Service3gppStreamingEvent event) {
		fire(all_service_3gpp_streaming_listeners, listener -> listener.streaming3gppServiceAlreadyClosed(event));
	}
}
