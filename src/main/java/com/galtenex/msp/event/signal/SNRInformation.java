/*
 * SNR measure; the int value is widened to double when stored.
 */
package com.galtenex.msp.event.signal;

public class SNRInformation extends SignalInformation {
	public SNRInformation(int value) {
		super(ESignalInformationType.SNR, value);
	}
}
