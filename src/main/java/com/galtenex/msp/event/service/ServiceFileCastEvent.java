/*
 * Base event of file casting, holding the kind of event, the service id and the URI of the file
 * concerned, all fixed at construction.
 */
package com.galtenex.msp.event.service;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class ServiceFileCastEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	/**
	 * Subclasses fix this themselves, for example DOWNLOAD_FAIL or DOWNLOAD_PROGRESS; a plain
	 * instance takes it from the caller.
	 */
	private final EServiceFileCastEventType type;
	private final String service_id;
	private final String file_uri;

	public ServiceFileCastEvent(Object source, URL origin_url, EServiceFileCastEventType type,
			String service_id, String file_uri) {
		super(source, origin_url);
		this.type = type;
		this.service_id = service_id;
		this.file_uri = file_uri;
	}

	public EServiceFileCastEventType getType() {
		return type;
	}

	public String getServiceId() {
		return service_id;
	}

	public String getFileUri() {
		return file_uri;
	}
}
