package com.galtenex.msp;

import com.galtenex.msp.event.service.IServiceFileCastListener;

import java.net.URI;

/**
 * Entry point for the File Casting feature.
 */
public interface IMspFileCastingManager {
	void addServiceFileCastListener(IServiceFileCastListener l);

	void removeServiceFileCastListener(IServiceFileCastListener l);

	/**
	 * @param service_id the service, or null for every service
	 * @param file_uri the file, or null for every file
	 * @return the file casting services with their received files
	 */
	Service[] getDownloadedFiles(String service_id, URI file_uri) throws MspException;

	void startDownload(String service_id, URI file_uri) throws MspException;

	void cancelDownload(String service_id, URI file_uri) throws MspException;

	void suspendDownload(String service_id, URI file_uri) throws MspException;
}
