package com.galtenex.msp;

/**
 * A period of a schedule, start and end as the server gives them.
 */
public class TimeRange {
	private final long start;
	private final long end;

	public TimeRange(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}
}
