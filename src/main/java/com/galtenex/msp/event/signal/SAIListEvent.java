/*
 * Carries an int array to ISignalListener.saiList listeners.
 */
package com.galtenex.msp.event.signal;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

/**
 * The service area identifiers that the modem receives.
 */
public class SAIListEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final int[] sai_list;

	public SAIListEvent(Object source, URL origin_url, int[] sai_list) {
		super(source, origin_url);
		// The array is stored and returned as given, not copied, so a change by the sender or by
		// any listener is seen by all holders.
		this.sai_list = sai_list;
	}

	public int[] getSaiList() {
		return sai_list;
	}
}
