/*
 * Keeps two listener lists, one for acquisition events and one for bootstrap events, and delivers
 * each event to the list it belongs to. Registration goes through the base class helpers, which
 * lock the list and ignore a listener already present. The fire methods pass fire a lambda naming
 * one callback, so listeners are called in registration order under the list's lock, and one that
 * throws is reported by handleException while the rest still receive the event.
 */
package com.galtenex.msp.rpc;

import com.galtenex.msp.IMspAcquisition;
import com.galtenex.msp.event.acquisition.AcquisitionErrorEvent;
import com.galtenex.msp.event.acquisition.AcquisitionEvent;
import com.galtenex.msp.event.acquisition.AcquisitionProgressEvent;
import com.galtenex.msp.event.acquisition.IAcquisitionListener;
import com.galtenex.msp.event.acquisition.MetadataEvent;
import com.galtenex.msp.event.bootstrap.BootstrapEvent;
import com.galtenex.msp.event.bootstrap.BootstrapFailureEvent;
import com.galtenex.msp.event.bootstrap.IBootstrapListener;

import java.util.ArrayList;

/**
 * Dispatches the acquisition and bootstrap events to their listeners.
 */
abstract class MspModuleAcquisition extends MspAbstractModule implements IMspAcquisition {

	private final ArrayList<IAcquisitionListener> all_acquisition_listeners = new ArrayList<IAcquisitionListener>();
	/**
	 * This list is separate from the acquisition list, so each has its own lock, and a bootstrap
	 * delivery does not block changes to the acquisition listeners.
	 */
	private final ArrayList<IBootstrapListener> all_bootstrap_listeners = new ArrayList<IBootstrapListener>();

	@Override
	public void addAcquisitionListener(IAcquisitionListener listener) {
		addListener(all_acquisition_listeners, listener);
	}

	@Override
	public void removeAcquisitionListener(IAcquisitionListener listener) {
		removeListener(all_acquisition_listeners, listener);
	}

	@Override
	public void addBootstrapListener(IBootstrapListener listener) {
		addListener(all_bootstrap_listeners, listener);
	}

	@Override
	public void removeBootstrapListener(IBootstrapListener listener) {
		removeListener(all_bootstrap_listeners, listener);
	}

	void fireAcquisitionStartedEvent(AcquisitionEvent event) {
		fire(all_acquisition_listeners, listener -> listener.acquisitionStarted(event));
	}

	void fireAcquisitionEndedEvent(AcquisitionEvent event) {
		fire(all_acquisition_listeners, listener -> listener.acquisitionEnded(event));
	}

	void fireAcquisitionProgressEvent(AcquisitionProgressEvent event) {
		fire(all_acquisition_listeners, listener -> listener.acquisitionProgress(event));
	}

	void fireAcquisitionErrorEvent(AcquisitionErrorEvent event) {
		fire(all_acquisition_listeners, listener -> listener.acquisitionError(event));
	}

	/**
	 * Metadata changes go to the acquisition listeners; there is no separate metadata list.
	 */
	void fireMetadataChangedEvent(MetadataEvent event) {
		fire(all_acquisition_listeners, listener -> listener.metadataChanged(event));
	}

	void fireBootstrapLoadStartedEvent(BootstrapEvent event) {
		fire(all_bootstrap_listeners, listener -> listener.bootstrapLoadStarted(event));
	}

	void fireBootstrapLoadSuccessEvent(BootstrapEvent event) {
		fire(all_bootstrap_listeners, listener -> listener.bootstrapLoadSuccess(event));
	}

	/**
	 * Failure carries a BootstrapFailureEvent, unlike the start and success events.
	 */
	void fireBootstrapLoadFailedEvent(BootstrapFailureEvent event) {
		fire(all_bootstrap_listeners, listener -> listener.bootstrapLoadFailed(event));
	}
}
