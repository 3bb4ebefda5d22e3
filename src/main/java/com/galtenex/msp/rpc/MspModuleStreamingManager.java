/*
 * Keeps the listeners for streaming-service events and dispatches opened, already-opened, closed
 * and already-closed events to them, leaving the open and close operations to subclasses. Each
 * fire method walks the listener list under its lock and passes any listener exception to
 * handleException, so the other listeners still get the event. Both opened variants add the
 * service id to a set of open services, and both closed variants remove it.
 */
package com.galtenex.msp.rpc;

import com.galtenex.msp.IMspStreamingManager;
import com.galtenex.msp.MspException;
import com.galtenex.msp.event.service.IServiceStreamingListener;
import com.galtenex.msp.event.service.ServiceStreamingEvent;
import com.galtenex.msp.event.service.ServiceStreamingOpenedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

abstract class MspModuleStreamingManager extends MspAbstractModule implements IMspStreamingManager {

	/**
	 * Registered listeners in registration order; all access synchronizes on this list.
	 */
	private ArrayList<IServiceStreamingListener> all_service_Streaming_listeners;
	/**
	 * Open service ids; because this is a set, an id added by both an opened and an already-opened
	 * event is stored once, so one closed event clears it.
	 */
	private Set<String> hs_services;
	
	MspModuleStreamingManager() {
		all_service_Streaming_listeners = new ArrayList<IServiceStreamingListener>();
		hs_services = Collections.synchronizedSet(new HashSet<String>());
	}
	
	@Override
	public void addServiceStreamingListener(IServiceStreamingListener listener) {
		synchronized (all_service_Streaming_listeners) {
			// A second registration of the same listener is ignored, so it gets each event once.
			if (!all_service_Streaming_listeners.contains(listener))
				all_service_Streaming_listeners.add(listener);
		}
	}

	@Override
	public void removeServiceStreamingListener(IServiceStreamingListener listener) {
		synchronized (all_service_Streaming_listeners) {
			all_service_Streaming_listeners.remove(listener);
		}
	}
	
	
	void fireStreamingOpenedEvent(ServiceStreamingOpenedEvent event) {
		hs_services.add(event.getServiceId());
		synchronized (all_service_Streaming_listeners) {
			for (IServiceStreamingListener listener : all_service_Streaming_listeners) {
				try {
					listener.streamingOpened(event);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}

	void fireStreamingAlreadyOpenedEvent(ServiceStreamingOpenedEvent event) {
		// An already-opened event updates the set the same way as a fresh open, so the id counts
		// as open in either case.
		hs_services.add(event.getServiceId());
		synchronized (all_service_Streaming_listeners) {
			for (IServiceStreamingListener listener : all_service_Streaming_listeners) {
				try {
					listener.streamingAlreadyOpened(event);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}

	void fireStreamingClosedEvent(ServiceStreamingEvent event) {
		hs_services.remove(event.getServiceId());
		synchronized (all_service_Streaming_listeners) {
			for (IServiceStreamingListener listener : all_service_Streaming_listeners) {
				try {
					listener.streamingClosed(event);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}

	void fireStreamingAlreadyClosedEvent(ServiceStreamingEvent event) {
		// An already-closed event also drops the id; removing an id that is not in the set changes
		// nothing.
		hs_services.remove(event.getServiceId());
		synchronized (all_service_Streaming_listeners) {
			for (IServiceStreamingListener listener : all_service_Streaming_listeners) {
				try {
					listener.streamingAlreadyClosed(event);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}

	@Override
	abstract public void openStreamingService(String service_id, long tmgi) throws MspException;

	@Override
	abstract public void openStreamingService(String service_id, String sdp) throws MspException;

	@Override
	abstract public void openStreamingService(String service_id, String sdp, long tmgi) throws MspException;

	@Override
	abstract public void closeStreamingService(String service_id) throws MspException;
	
}
