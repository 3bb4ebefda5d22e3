package com.galtenex.msp.event.service;

/**
 * Listener on the state of the system.
 */
public interface IServiceLiveListener extends IServiceListener {
	/**
     * Notification sent when the live is casted.
     */
    void liveOpened(ServiceLiveEvent e);
    
    /**
     * Notification sent when the live is closed.
     */
    void liveClosed(ServiceLiveCloseEvent e);
    
    /**
     * Notification sent when the quality of service indication has changed.
     */
    void liveServiceQualityIndication(ServiceLiveServiceQualityIndicationEvent e);
    
    /**
     * Notification sent when its wasn't able to make a good presentation.
     */
    void liveServiceBadPresentation(ServiceLiveBadPresentationEvent e);
   
    /**
     * Notification sent when the MPD is ready.
     * @deprecated
     */
    @Deprecated
    void liveMpdReady(ServiceLiveMpdReadyEvent e);
    
    /**
     * Notification sent when the live is ready.
     */
    void liveReady(ServiceLiveReadyEvent e);
    
    /**
     * Notification of the transmission mode
     */
    void liveTransmissionMode(ServiceLiveTransmissionModeEvent e);
}
