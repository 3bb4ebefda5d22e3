/*
 * Controls service guide acquisition: start and stop it, load the bootstrap, and register
 * listeners for acquisition and bootstrap events; the start, stop and load calls can throw
 * MspException.
 */
package com.galtenex.msp;

import com.galtenex.msp.event.acquisition.IAcquisitionListener;
import com.galtenex.msp.event.bootstrap.IBootstrapListener;

/**
 * Entry point for the service guide acquisition.
 */
public interface IMspAcquisition {
	void addAcquisitionListener(IAcquisitionListener l);

	void removeAcquisitionListener(IAcquisitionListener l);

	void addBootstrapListener(IBootstrapListener l);

	void removeBootstrapListener(IBootstrapListener l);

	void acquisitionStart() throws MspException;

	void acquisitionStop() throws MspException;

	void acquisitionLoadBootstrap() throws MspException;
}
