/*
 * An opened-service event for 3GPP streaming that adds the SDP text to the service id, kind and
 * network interface its parent stores. The SDP is kept as the given string and is not parsed here.
 */
package com.galtenex.msp.event.service;

import java.net.NetworkInterface;
import java.net.URL;

/**
 * Carries the SDP that describes the 3GPP stream.
 */
public class Service3gppStreamingOpenedEvent extends ServiceStreamingOpenedEvent {
	private static final long serialVersionUID = 1L;
	private final String sdp;

	public Service3gppStreamingOpenedEvent(Object source, URL origin_url, EServiceStreamingEventType type,
			String service_id, NetworkInterface network_interface, String sdp) {
		super(source, origin_url, type, service_id, network_interface);
		this.sdp = sdp;
	}

	public String getSdp() {
		return sdp;
	}
}
