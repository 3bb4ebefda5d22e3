/*
 * Reports one integer power value, read back through getPower_dBm, to
 * ISignalListener.signalStrength listeners.
 */
package com.galtenex.msp.event.signal;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class SignalStrengthEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final int power_dBm;

	public SignalStrengthEvent(Object source, URL origin_url, int power_dBm) {
		super(source, origin_url);
		this.power_dBm = power_dBm;
	}

	public int getPower_dBm() {
		return power_dBm;
	}
}
