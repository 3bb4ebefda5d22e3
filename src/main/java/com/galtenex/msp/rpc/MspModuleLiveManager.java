/*
 * Keeps the listeners for live-service events and dispatches each kind of event to them, leaving
 * the open, close and buffering operations to subclasses. Subclasses call the package-level fire
 * methods. Each fire method walks the listener list under its lock and passes any exception a
 * listener throws to handleException, so one failing listener does not stop the others. The opened
 * and closed events also keep a set of open service ids, and availability-change events are passed
 * on only for ids in that set.
 */
package com.galtenex.msp.rpc;

import com.galtenex.msp.IMspLiveManager;
import com.galtenex.msp.MspException;
import com.galtenex.msp.event.service.IServiceLiveListener;
import com.galtenex.msp.event.service.ServiceAvailabilityChangeEvent;
import com.galtenex.msp.event.service.ServiceLiveBadPresentationEvent;
import com.galtenex.msp.event.service.ServiceLiveCloseEvent;
import com.galtenex.msp.event.service.ServiceLiveEvent;
import com.galtenex.msp.event.service.ServiceLiveMpdReadyEvent;
import com.galtenex.msp.event.service.ServiceLiveReadyEvent;
import com.galtenex.msp.event.service.ServiceLiveServiceQualityIndicationEvent;
import com.galtenex.msp.event.service.ServiceLiveTransmissionModeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

abstract class MspModuleLiveManager extends MspAbstractModule implements IMspLiveManager {

	/**
	 * Registered listeners in registration order; every read and write synchronizes on this list
	 * because ArrayList itself is not thread-safe.
	 */
	private ArrayList<IServiceLiveListener> all_service_live_listeners;
	/**
	 * Ids of services whose opened event has fired and whose closed event has not yet fired; it is
	 * a synchronized set because it is updated outside the listener lock.
	 */
	private Set<String> hs_services;

	MspModuleLiveManager() {
		all_service_live_listeners = new ArrayList<IServiceLiveListener>();
		hs_services = Collections.synchronizedSet(new HashSet<String>());
	}

	/**
	 * Passes on availability changes only for open services: an event for an id that was never
	 * opened, or is already closed, reaches no listener.
	 */
	void fireServiceAvailabilityChangeEvent(ServiceAvailabilityChangeEvent event) {
		// Do we have this service opened?
		if (hs_services.contains(event.getServiceId()))
			fireLiveServiceAvailabilityChangeEvent(event);
	}

	@Override
	public void addServiceLiveListener(IServiceLiveListener listener) {
		synchronized (all_service_live_listeners) {
			// The contains check stops a listener from being registered twice, so each event
			// reaches it once; the check and the add share one lock, so two threads cannot both
			// pass the check.
			if (!all_service_live_listeners.contains(listener))
				all_service_live_listeners.add(listener);
		}
	}

	@Override
	public void removeServiceLiveListener(IServiceLiveListener listener) {
		synchronized (all_service_live_listeners) {
			// Removes the first entry equal to the listener; a listener that was never registered
			// leaves the list unchanged.
			all_service_live_listeners.remove(listener);
		}
	}

	void fireLiveOpenedEvent(ServiceLiveEvent event) {
		// The id is recorded before listeners run, so availability changes for this service pass
		// the filter from this point on.
		hs_services.add(event.getServiceId());
		// Listeners are called while the lock is held, so add and remove calls from other threads
		// wait until dispatch finishes.
		synchronized (all_service_live_listeners) {
			for (IServiceLiveListener listener : all_service_live_listeners) {
				try {
					listener.liveOpened(event);
				}
				catch (Exception ex) {
					// Catching per listener keeps the loop going, so the remaining listeners still
					// receive the event.
					handleException(ex);
				}
			}
		}
	}

	void fireLiveClosedEvent(ServiceLiveCloseEvent event) {
		// The id is removed first, so later availability changes for a closed service are filtered
		// out, even while listeners are still handling the close.
		hs_services.remove(event.getServiceId());
		synchronized (all_service_live_listeners) {
			for (IServiceLiveListener listener : all_service_live_listeners) {
				try {
					listener.liveClosed(event);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}

	@Deprecated
	void fireLiveMpdReadyEvent(ServiceLiveMpdReadyEvent event) {
		synchronized (all_service_live_listeners) {
			for (IServiceLiveListener listener : all_service_live_listeners) {
				try {
					listener.liveMpdReady(event);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}

	void fireLiveServiceQualityIndicationEvent(ServiceLiveServiceQualityIndicationEvent event) {
		synchronized (all_service_live_listeners) {
			for (IServiceLiveListener listener : all_service_live_listeners) {
				try {
					listener.liveServiceQualityIndication(event);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}
	
	void fireLiveServiceBadPresentationEvent(ServiceLiveBadPresentationEvent event) {
		synchronized (all_service_live_listeners) {
			for (IServiceLiveListener listener : all_service_live_listeners) {
				try {
					listener.liveServiceBadPresentation(event);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}

	void fireLiveServiceTransmissionModeEvent(ServiceLiveTransmissionModeEvent event) {
		synchronized (all_service_live_listeners) {
			for (IServiceLiveListener listener : all_service_live_listeners) {
				try {
					listener.liveTransmissionMode(event);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}

	void fireLiveReadyEvent(ServiceLiveReadyEvent event) {
		synchronized (all_service_live_listeners) {
			for (IServiceLiveListener listener : all_service_live_listeners) {
				try {
					listener.liveReady(event);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}

	/**
	 * Private so that availability events reach listeners only through the open-service filter
	 * above.
	 */
	private void fireLiveServiceAvailabilityChangeEvent(ServiceAvailabilityChangeEvent event) {
		synchronized (all_service_live_listeners) {
			for (IServiceLiveListener listener : all_service_live_listeners) {
				try {
					listener.serviceAvailabilityChanged(event);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
	}

	/**
	 * Starts MSP to broadcast a channel and prepares it to be rendered.
	 * 
	 * @param serviceId
	 *            the service identifier to broadcast and render.
	 * 
	 * @throws MspException
	 */
	@Override
	abstract public void openLiveService(String serviceId) throws MspException;

	/**
	 * Stops MSP from broadcasting the channel previously started with
	 * openLiveService.
	 * 
	 * @param serviceId the service identifier to stop or an Empty string or null to close previous service.
	 * 
	 * @throws MspException
	 */
	@Override
	abstract public void closeLiveService(String serviceId) throws MspException;

	@Override
	@Deprecated
	abstract public void startBufferingLiveService(String serviceId) throws MspException;

	@Override
	@Deprecated
	abstract public void stopBufferingLiveService(String serviceId) throws MspException;

}
