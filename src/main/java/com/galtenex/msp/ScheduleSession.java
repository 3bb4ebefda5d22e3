package com.galtenex.msp;

/**
 * The periods of the broadcast sessions of the service.
 */
public class ScheduleSession extends Schedule {
	public ScheduleSession(TimeRange[] time_ranges) {
		super(time_ranges);
	}
}
