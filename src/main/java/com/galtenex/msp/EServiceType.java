/*
 * Lists the kinds of service, each with a description and zero or more MIME types, and maps a MIME
 * type back to its kind.
 */
package com.galtenex.msp;

public enum EServiceType {
	NONE("None"),
	
	FILE("File casting"),
	
	DASH("Dynamic Adaptive Streaming over HTTP", "application/dash+xml"),
	HLS("HTTP Live Streaming", "audio/mpegurl", "application/vnd.apple.mpegurl"),
	
	STREAMING_RTP("Real-time Transport Protocol");
	
	private final String[] mime_types;
	private final String description;
	
	private EServiceType(String description, String... mime_types) {
		this.description = description;
		this.mime_types = mime_types;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Matches case-insensitively, first match in declaration order winning. Null or unknown input
	 * returns null, and kinds without MIME types are never returned.
	 */
	public static EServiceType getFromMimeType(String mime_type) {
		for(EServiceType type : EServiceType.values()) {
			for(String s : type.mime_types)
				if(s.equalsIgnoreCase(mime_type))
					return type;
		}
		
		return null;
	}
}
