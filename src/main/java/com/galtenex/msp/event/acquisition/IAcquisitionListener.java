package com.galtenex.msp.event.acquisition;

/**
 * Listener on the service guide acquisition.
 */
public interface IAcquisitionListener {
	/**
	 * Notification sent when the acquisition starts.
	 */
	void acquisitionStarted(AcquisitionEvent e);

	/**
	 * Notification sent when the acquisition ends.
	 */
	void acquisitionEnded(AcquisitionEvent e);

	/**
	 * Notification of the acquisition progress.
	 */
	void acquisitionProgress(AcquisitionProgressEvent e);

	/**
	 * Notification sent when the acquisition fails.
	 */
	void acquisitionError(AcquisitionErrorEvent e);

	/**
	 * Notification sent when the service metadata has changed.
	 */
	void metadataChanged(MetadataEvent e);
}
