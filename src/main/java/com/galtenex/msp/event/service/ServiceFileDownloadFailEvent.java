/*
 * A file casting event whose kind is always DOWNLOAD_FAIL, adding the cause of the failure.
 */
package com.galtenex.msp.event.service;

import java.net.URL;

public class ServiceFileDownloadFailEvent extends ServiceFileCastEvent {
	private static final long serialVersionUID = 1L;
	/**
	 * Any EFileCastingFailCause; the cause's getMessage gives its readable text.
	 */
	private final EFileCastingFailCause cause;

	public ServiceFileDownloadFailEvent(Object source, URL origin_url, String service_id, String file_uri,
			EFileCastingFailCause cause) {
		super(source, origin_url, EServiceFileCastEventType.DOWNLOAD_FAIL, service_id, file_uri);
		this.cause = cause;
	}

	public EFileCastingFailCause getCause() {
		return cause;
	}
}
