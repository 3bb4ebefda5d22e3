package com.galtenex.msp;

import java.net.URI;
import java.net.URL;

/**
 * A file received by a file casting service.
 */
public interface IContentFile {
	URI getUri();

	/**
	 * @return the URL where the received file can be read, or null
	 */
	URL getUrl();

	long getSize();

	ECacheControlDirective getCacheControlDirective();

	/**
	 * @return the cache expiration in milliseconds, 0 when the server gives none
	 */
	long getCacheControlExpiration();
}
