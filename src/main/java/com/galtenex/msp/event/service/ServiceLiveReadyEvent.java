/*
 * Live-service ready event that carries the service's application descriptions, from which getMPD
 * picks the DASH manifest URL.
 */
package com.galtenex.msp.event.service;

import java.net.URL;

public class ServiceLiveReadyEvent extends ServiceLiveEvent {
	private static final long serialVersionUID = 1L;
	private final AppServiceDescription[] appServiceDescription;

	public ServiceLiveReadyEvent(Object source, URL origin_url, String service_id, AppServiceDescription[] appServiceDescription) {
		super(source, origin_url, EServiceLiveEventType.MPD_READY, service_id);
		this.appServiceDescription=appServiceDescription;
	}

	public AppServiceDescription[] getAppServiceDescription() {
		return appServiceDescription;
	}

	/**
	 * Returns the URL of the first description whose MIME type equals "application/dash+xml"
	 * exactly, so case counts here, unlike in EServiceType. Returns null if none matches.
	 */
	public URL getMPD() {
		URL mpdUrl=null;
		for (int i=0;i<getAppServiceDescription().length;i++)
		{
			if (getAppServiceDescription()[i].getMimeType().equals("application/dash+xml"))
			{
				mpdUrl=getAppServiceDescription()[i].getUrl();
				break;
			}
		}
		return mpdUrl;
	}
}
