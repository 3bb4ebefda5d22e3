package com.galtenex.msp.event.service;

import java.net.NetworkInterface;
import java.net.URL;

/**
 * The network interface is the one on which the server delivers the stream; it is null when an
 * already opened service names an interface that this host cannot resolve.
 */
public class ServiceStreamingOpenedEvent extends ServiceStreamingEvent {
	private static final long serialVersionUID = 1L;
	private final transient NetworkInterface network_interface;

	public ServiceStreamingOpenedEvent(Object source, URL origin_url, EServiceStreamingEventType type,
			String service_id, NetworkInterface network_interface) {
		super(source, origin_url, type, service_id);
		this.network_interface = network_interface;
	}

	public NetworkInterface getNetworkInterface() {
		return network_interface;
	}
}
