package com.galtenex.msp;

import com.galtenex.msp.event.service.IServiceLiveListener;

/**
 * Entry point for the Live feature.
 */
public interface IMspLiveManager {
	/**
     * Adds a listener on the onLiveServiceOpened event
     * @param l a live listener
     * @see ServiceLiveEvent
     */
    void addServiceLiveListener(
            IServiceLiveListener l);

    /**
     * Removes a listener on the onLiveServiceOpened event
     * @param l a live listener
     * @see ServiceLiveEvent
     */
    void removeServiceLiveListener(
            IServiceLiveListener l);
    
    /**
	 * Opens a live service
	 * @param serviceId the id of the service to be open
	 * @throws IllegalArgumentException if url is null or empty
	 * @throws IllegalStateException if the service is already opened
	 * @throws MspException if the MSP questions the request or Stream Sense returns
     * an error code with the request, see details in the message
	 */
	void openLiveService(String serviceId) throws MspException;
	
	/**
	 * Closes the current service
	 * @param serviceId the id of the service to be close
	 * @throws IllegalArgumentException if url is null or empty
	 * @throws IllegalStateException if no service is currently opened
	 * @throws MspException if the MSP questions the request or Stream Sense returns
     * an error code with the request, see details in the message
	 */
	void closeLiveService(String serviceId) throws MspException;
	
	/**
	 * Starting/Stops buffering a live service
	 * @param serviceId the id of the service to be start buffering
	 * @throws IllegalArgumentException if url is null or empty
	 * @throws IllegalStateException if no service is currently opened
	 * @throws MspException if the MSP questions the request or Stream Sense returns
     * an error code with the request, see details in the message
	 * @see stopBufferingLiveService
	 * @deprecated
	 */
	@Deprecated
	void startBufferingLiveService(String serviceId) throws MspException;

	/**
	 * Starting/Stops buffering a live service
	 * @param serviceId the id of the service to be stop buffering
	 * @throws IllegalArgumentException if url is null or empty
	 * @throws IllegalStateException if no service is currently opened
	 * @throws MspException if the MSP questions the request or Stream Sense returns
     * an error code with the request, see details in the message
	 * @see startBufferingLiveService
	 * @deprecated
	 */
	@Deprecated
	void stopBufferingLiveService(String serviceId) throws MspException;
}
