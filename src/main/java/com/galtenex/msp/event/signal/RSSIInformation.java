/*
 * RSSI measure; the int value is widened to double when stored.
 */
package com.galtenex.msp.event.signal;

public class RSSIInformation extends SignalInformation {
	public RSSIInformation(int value) {
		super(ESignalInformationType.RSSI, value);
	}
}
