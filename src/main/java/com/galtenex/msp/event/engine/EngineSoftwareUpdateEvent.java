/*
 * Reports an available software update by name and version, both plain strings kept as given at
 * construction with the inherited origin URL; nothing here parses or compares the version.
 */
package com.galtenex.msp.event.engine;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class EngineSoftwareUpdateEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final String software_name;
	private final String software_version;

	public EngineSoftwareUpdateEvent(Object source, URL origin_url, String software_name, String software_version) {
		super(source, origin_url);
		this.software_name = software_name;
		this.software_version = software_version;
	}

	public String getSoftwareName() {
		return software_name;
	}

	public String getSoftwareVersion() {
		return software_version;
	}
}
