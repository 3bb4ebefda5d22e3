/*
 * A DOWNLOAD_STOP file casting event that adds the ESessionStopCause explaining why the session
 * stopped. The same cause type is used by ServiceLiveCloseEvent.
 */
package com.galtenex.msp.event.service;

import java.net.URL;

public class ServiceFileDownloadStopEvent extends ServiceFileCastEvent {
	private static final long serialVersionUID = 1L;
	private final ESessionStopCause cause;

	public ServiceFileDownloadStopEvent(Object source, URL origin_url, String service_id, String file_uri,
			ESessionStopCause cause) {
		super(source, origin_url, EServiceFileCastEventType.DOWNLOAD_STOP, service_id, file_uri);
		this.cause = cause;
	}

	public ESessionStopCause getCause() {
		return cause;
	}
}
