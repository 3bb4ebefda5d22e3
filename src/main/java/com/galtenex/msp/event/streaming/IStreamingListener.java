package com.galtenex.msp.event.streaming;

/**
 * Listener on the state of the system.
 */
public interface IStreamingListener {
	/**
     * Notification sent when the streaming service is open.
     */
    void streamingServiceOpened(StreamingServiceEvent e);
    
    /**
     * Notification sent when the streaming service is closed.
     */
    void streamingServiceClosed(StreamingServiceEvent e);
}
