/*
 * BSSI measure; the int value is widened to double when stored.
 */
package com.galtenex.msp.event.signal;

public class BSSIInformation extends SignalInformation {
	public BSSIInformation(int value) {
		super(ESignalInformationType.BSSI, value);
	}
}
