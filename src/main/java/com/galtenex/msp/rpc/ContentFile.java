/*
 * An immutable value holding one received file's URI, URL, size and cache control data, all set by
 * the constructor and returned unchanged through the IContentFile getters.
 */
package com.galtenex.msp.rpc;

import com.galtenex.msp.ECacheControlDirective;
import com.galtenex.msp.IContentFile;

import java.net.URI;
import java.net.URL;

/**
 * A received file as get_downloaded_files describes it.
 */
class ContentFile implements IContentFile {
	private final URI uri;
	private final URL url;
	private final long size;
	private final ECacheControlDirective cache_control_directive;
	/**
	 * getCacheControlExpiration returns this number unchanged; no unit conversion happens here.
	 */
	private final long cache_control_expiration_ms;

	ContentFile(URI uri, URL url, long size, ECacheControlDirective cache_control_directive,
			long cache_control_expiration_ms) {
		this.uri = uri;
		this.url = url;
		this.size = size;
		this.cache_control_directive = cache_control_directive;
		this.cache_control_expiration_ms = cache_control_expiration_ms;
	}

	@Override
	public URI getUri() {
		return uri;
	}

	@Override
	public URL getUrl() {
		return url;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public ECacheControlDirective getCacheControlDirective() {
		return cache_control_directive;
	}

	@Override
	public long getCacheControlExpiration() {
		return cache_control_expiration_ms;
	}
}
