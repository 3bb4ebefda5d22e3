package com.galtenex.msp;

/**
 * When a service is broadcast: a file schedule or a session schedule.
 */
public abstract class Schedule {
	private final TimeRange[] time_ranges;

	protected Schedule(TimeRange[] time_ranges) {
		this.time_ranges = time_ranges;
	}

	public TimeRange[] getTimeRanges() {
		return time_ranges;
	}
}
