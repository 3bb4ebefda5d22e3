package com.galtenex.msp;

/**
 * How long a received file may be kept; the server sends its ordinal.
 */
public enum ECacheControlDirective {
	NO_CACHE,
	MAX_STALE,
	EXPIRES
}
