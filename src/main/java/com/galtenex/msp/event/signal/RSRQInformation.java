/*
 * RSRQ measure; the int value is widened to double when stored.
 */
package com.galtenex.msp.event.signal;

public class RSRQInformation extends SignalInformation {
	public RSRQInformation(int value) {
		super(ESignalInformationType.RSRQ, value);
	}
}
