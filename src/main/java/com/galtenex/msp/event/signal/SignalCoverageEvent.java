/*
 * Tells ISignalListener.signalCoverage listeners the coverage state, IN_COVERAGE or
 * OUT_OF_COVERAGE, as one ESignalCoverageState fixed at construction.
 */
package com.galtenex.msp.event.signal;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class SignalCoverageEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final ESignalCoverageState state;

	public SignalCoverageEvent(Object source, URL origin_url, ESignalCoverageState state) {
		super(source, origin_url);
		this.state = state;
	}

	public ESignalCoverageState getState() {
		return state;
	}
}
