package com.galtenex.msp.event.service;

import java.net.URL;

/**
 * One entry point of a live service: its URL and MIME type.
 */
public class AppServiceDescription {
	private final URL url;
	private final String mime_type;

	public AppServiceDescription(URL url, String mime_type) {
		this.url = url;
		this.mime_type = mime_type;
	}

	public URL getUrl() {
		return url;
	}

	public String getMimeType() {
		return mime_type;
	}
}
