/*
 * A DOWNLOAD_PROGRESS file casting event carrying the size received so far and the expected total,
 * from which getProgress derives a whole percentage.
 */
package com.galtenex.msp.event.service;

import java.net.URL;

public class ServiceFileDownloadProgressEvent extends ServiceFileCastEvent {
	private static final long serialVersionUID = 1L;
	private final long current_size;
	private final long total_size;

	public ServiceFileDownloadProgressEvent(Object source, URL origin_url, String service_id, String file_uri,
			long current_size, long total_size) {
		super(source, origin_url, EServiceFileCastEventType.DOWNLOAD_PROGRESS, service_id, file_uri);
		this.current_size = current_size;
		this.total_size = total_size;
	}

	public long getCurrentSize() {
		return current_size;
	}

	public long getTotalSize() {
		return total_size;
	}

	/**
	 * The part downloaded, in whole percent; 0 while the total size is unknown (0).
	 */
	public int getProgress() {
		// Multiplying before dividing keeps the precision of long arithmetic: 1023 of 2048 gives
		// 102300 / 2048 = 49, truncated, not rounded.
		return (total_size > 0) ? (int) (current_size * 100 / total_size) : 0;
	}
}
