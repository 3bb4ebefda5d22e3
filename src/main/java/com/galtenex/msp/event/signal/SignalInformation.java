package com.galtenex.msp.event.signal;

/**
 * One measure of the signal: its kind and its value, in dBm for BSSI, RSSI and RSRP, in dB for
 * SNR and RSRQ, and in percent for BLER.
 */
public abstract class SignalInformation {
	private final ESignalInformationType type;
	private final double value;

	protected SignalInformation(ESignalInformationType type, double value) {
		this.type = type;
		this.value = value;
	}

	public ESignalInformationType getType() {
		return type;
	}

	public double getValue() {
		return value;
	}
}
