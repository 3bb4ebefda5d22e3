/*
 * BLER measure built from a double, so fractions are kept.
 */
package com.galtenex.msp.event.signal;

public class BLERInformation extends SignalInformation {
	public BLERInformation(double value) {
		super(ESignalInformationType.BLER, value);
	}
}
