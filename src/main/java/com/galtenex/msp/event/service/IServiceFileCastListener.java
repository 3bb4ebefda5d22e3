package com.galtenex.msp.event.service;

/**
 * Listener on the file casting services.
 */
public interface IServiceFileCastListener extends IServiceListener {
	/**
	 * Notification sent when a file download starts.
	 */
	void fileDownloadStarted(ServiceFileCastEvent e);

	/**
	 * Notification sent when a file download is cancelled.
	 */
	void fileDownloadCancelled(ServiceFileCastEvent e);

	/**
	 * Notification sent when a file download fails.
	 */
	void fileDownloadFailed(ServiceFileDownloadFailEvent e);

	/**
	 * Notification sent when a file download stops.
	 */
	void fileDownloadStopped(ServiceFileDownloadStopEvent e);

	/**
	 * Notification of the progress of a file download.
	 */
	void fileDownloadProgress(ServiceFileDownloadProgressEvent e);

	/**
	 * Notification sent when a file is downloaded.
	 */
	void fileDownloadCompleted(ServiceFileCastEvent e);

	/**
	 * Notification sent when the FEC decoding of a file starts.
	 */
	void fileFecDecodingStarted(ServiceFileCastEvent e);

	/**
	 * Notification sent when the FEC decoding of a file ends.
	 */
	void fileFecDecodingEnded(ServiceFileCastEvent e);

	/**
	 * Notification sent when the application has to repair a file.
	 */
	void fileRepairByApplication(ServiceFileCastEvent e);

	/**
	 * Notification sent when a file repair is expected.
	 */
	void fileRepairExpected(ServiceFileCastEvent e);

	/**
	 * Notification sent when a file repair starts.
	 */
	void fileRepairStarted(ServiceFileCastEvent e);

	/**
	 * Notification sent when a file repair is cancelled.
	 */
	void fileRepairCancelled(ServiceFileCastEvent e);
}
