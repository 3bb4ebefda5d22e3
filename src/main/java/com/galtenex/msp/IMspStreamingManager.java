package com.galtenex.msp;

import com.galtenex.msp.event.service.IServiceStreamingListener;

/**
 * Interface for the Streaming feature.
 */
public interface IMspStreamingManager {
    /**
     * Adds a listener on the onStreamingOpened event
     * @param l a streaming listener
     * @see StreamingServiceEvent
     */
    void addServiceStreamingListener(IServiceStreamingListener l);

    /**
     * Removes a listener on the onStreamingOpened event
     * @param l a streaming listener
     * @see StreamingServiceEvent
     */
    void removeServiceStreamingListener(IServiceStreamingListener l);

    /**
     * Opens a streaming service. Starts casting a file on the urls provided
     * @param url The url of the landing page. Eg: http://www.documents.example/payload/index.htm
     * @param offset The offset position in millisecond
     * @throws IllegalArgumentException if url is null or empty
     * @throws IllegalStateException if the service is already opened
     * @throws MspException if the MSP questions the request or Stream Sense returns
     * an error code with the request, see details in the message
     */
    void openStreamingService(String url, long offset) throws MspException;

    /**
     * Opens a streaming service and place the system in play mode. Starts casting a file on the urls provided
     * @param serviceId The serviceId as provided by the DER server.
     * @param offset The offset position in millisecond
     * @throws IllegalArgumentException if url is null or empty
     * @throws IllegalStateException if the service is already opened
     * @throws MspException if the MSP questions the request or Stream Sense returns
     * an error code with the request, see details in the message
     */
    void openStreamingService(String serviceId, String url, long offset) throws MspException;

    /**
     * Opens a streaming service and place the system in paused mode. Starts casting a file on the urls provided
     * @param serviceId The serviceId as provided by the DER server.
     * @param url The url of the landing page
     * @throws IllegalArgumentException if url is null or empty
     * @throws IllegalStateException if the service is already opened
     * @throws MspException if the MSP questions the request or Stream Sense returns
     * an error code with the request, see details in the message
     */
    void openStreamingService(String serviceId, String url) throws MspException;

    /**
     * Closes the current streaming service
     * @param url The url of the landing page. Eg: http://www.documents.example/payload/index.htm
     * @throws IllegalArgumentException if url is null or empty
     * @throws IllegalStateException if no service is currently opened
     * @throws MspException if the MSP questions the request or Stream Sense returns
     * an error code with the request, see details in the message
     */
    void closeStreamingService(String url) throws MspException;

}
