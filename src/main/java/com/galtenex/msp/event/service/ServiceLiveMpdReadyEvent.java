/*
 * Live-service event that carries the MPD URL, tagged MPD_READY through the parent constructor.
 */
package com.galtenex.msp.event.service;

import java.net.URL;

@Deprecated
public class ServiceLiveMpdReadyEvent extends ServiceLiveEvent {
	private static final long serialVersionUID = 459682633180260994L;
	private final URL mpd_url;

    @Deprecated
	public ServiceLiveMpdReadyEvent(Object source, URL origin_url, String service_id, URL mpd_url) {
		super(source, origin_url, EServiceLiveEventType.MPD_READY, service_id);
		this.mpd_url=mpd_url;
	}
	
	@Deprecated
	public URL getMpdUrl()
	{
		return mpd_url;
	}	
}
