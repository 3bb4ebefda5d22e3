/*
 * Keeps one list of file casting listeners and forwards each kind of file casting event to every
 * listener in it. Callers add and remove listeners through the public interface methods. Each
 * package-private fire method passes that same list to the inherited fire helper, with a lambda
 * naming one callback, so all thirteen event kinds reach the same set of listeners. Because the
 * fire methods are package-private, only classes in this package can raise the events.
 */
package com.galtenex.msp.rpc;

import com.galtenex.msp.IMspFileCastingManager;
import com.galtenex.msp.event.service.IServiceFileCastListener;
import com.galtenex.msp.event.service.ServiceAvailabilityChangeEvent;
import com.galtenex.msp.event.service.ServiceFileCastEvent;
import com.galtenex.msp.event.service.ServiceFileDownloadFailEvent;
import com.galtenex.msp.event.service.ServiceFileDownloadProgressEvent;
import com.galtenex.msp.event.service.ServiceFileDownloadStopEvent;

import java.util.ArrayList;

/**
 * Dispatches the file casting events to their listeners.
 */
abstract class MspModuleFileCastingManager extends MspAbstractModule implements IMspFileCastingManager {

	/**
	 * Shared by the add, remove and every fire method. It is reached only through the inherited
	 * addListener, removeListener and fire helpers, so any locking or copying during delivery is
	 * up to them.
	 */
	private final ArrayList<IServiceFileCastListener> all_service_file_cast_listeners = new ArrayList<IServiceFileCastListener>();

	@Override
	public void addServiceFileCastListener(IServiceFileCastListener listener) {
		addListener(all_service_file_cast_listeners, listener);
	}

	@Override
	public void removeServiceFileCastListener(IServiceFileCastListener listener) {
		removeListener(all_service_file_cast_listeners, listener);
	}

	/**
	 * Availability changes go to the file cast listeners rather than to a listener list of their
	 * own, so any object that wants them must register as a file cast listener.
	 */
	void fireServiceAvailabilityChangeEvent(ServiceAvailabilityChangeEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.serviceAvailabilityChanged(event));
	}

	void fireFileDownloadStartedEvent(ServiceFileCastEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileDownloadStarted(event));
	}

	void fireFileDownloadCancelledEvent(ServiceFileCastEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileDownloadCancelled(event));
	}

	/**
	 * Failures carry their own event type with a cause, unlike the start, cancel, completion,
	 * decoding and repair notifications, which share ServiceFileCastEvent.
	 */
	void fireFileDownloadFailedEvent(ServiceFileDownloadFailEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileDownloadFailed(event));
	}

	/**
	 * Stops carry a stop cause, so they have an event type of their own instead of
	 * ServiceFileCastEvent.
	 */
	void fireFileDownloadStoppedEvent(ServiceFileDownloadStopEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileDownloadStopped(event));
	}

	/**
	 * Progress events carry the download progress value as a number that listeners can read.
	 */
	void fireFileDownloadProgressEvent(ServiceFileDownloadProgressEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileDownloadProgress(event));
	}

	void fireFileDownloadCompletedEvent(ServiceFileCastEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileDownloadCompleted(event));
	}

	void fireFileFecDecodingStartedEvent(ServiceFileCastEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileFecDecodingStarted(event));
	}

	void fireFileFecDecodingEndedEvent(ServiceFileCastEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileFecDecodingEnded(event));
	}

	void fireFileRepairByApplicationEvent(ServiceFileCastEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileRepairByApplication(event));
	}

	void fireFileRepairExpectedEvent(ServiceFileCastEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileRepairExpected(event));
	}

	void fireFileRepairStartedEvent(ServiceFileCastEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileRepairStarted(event));
	}

	void fireFileRepairCancelledEvent(ServiceFileCastEvent event) {
		fire(all_service_file_cast_listeners, listener -> listener.fileRepairCancelled(event));
	}
}
