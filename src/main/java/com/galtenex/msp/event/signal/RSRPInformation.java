/*
 * RSRP measure; the int value is widened to double when stored.
 */
package com.galtenex.msp.event.signal;

public class RSRPInformation extends SignalInformation {
	public RSRPInformation(int value) {
		super(ESignalInformationType.RSRP, value);
	}
}
