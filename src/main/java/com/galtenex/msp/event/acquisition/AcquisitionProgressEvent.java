/*
 * Reports acquisition progress as an int fixed at construction; this class sets no range on it and
 * does not check it.
 */
package com.galtenex.msp.event.acquisition;

import com.galtenex.msp.event.ServerEvent;

import java.net.URL;

public class AcquisitionProgressEvent extends ServerEvent {
	private static final long serialVersionUID = 1L;
	private final int progress;

	public AcquisitionProgressEvent(Object source, URL origin_url, int progress) {
		super(source, origin_url);
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}
}
