package com.galtenex.msp;

import java.net.URI;

/**
 * The periods when one file of the service is broadcast.
 */
public class ScheduleFile extends Schedule {
	private final URI file_uri;

	public ScheduleFile(TimeRange[] time_ranges, URI file_uri) {
		super(time_ranges);
		this.file_uri = file_uri;
	}

	public URI getFileUri() {
		return file_uri;
	}
}
