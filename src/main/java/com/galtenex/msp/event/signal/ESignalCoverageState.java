/*
 * The two coverage states carried by SignalCoverageEvent.
 */
package com.galtenex.msp.event.signal;

public enum ESignalCoverageState {
	OUT_OF_COVERAGE,
	IN_COVERAGE
}
