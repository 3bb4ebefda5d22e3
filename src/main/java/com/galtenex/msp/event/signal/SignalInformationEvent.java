/*
 * Carries a batch of signal measures; each SignalInformation names its own kind, so one event can
 * mix several kinds.
 */
package com.galtenex.msp.event.signal;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class SignalInformationEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final SignalInformation[] signal_information;

	public SignalInformationEvent(Object source, URL origin_url, SignalInformation[] signal_information) {
		super(source, origin_url);
		// The array is kept as given and not copied.
		this.signal_information = signal_information;
	}

	public SignalInformation[] getSignalInformation() {
		return signal_information;
	}
}
