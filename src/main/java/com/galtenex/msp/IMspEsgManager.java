package com.galtenex.msp;

/**
 * Entry point for the Electronic Service Guide.
 */
public interface IMspEsgManager {
	/**
	 * @return every service of the service guide, in the server's order
	 */
	Service[] getServices() throws MspException;

	/**
	 * @return the services of the service guide of that type, in the server's order
	 */
	Service[] getServices(EServiceType type) throws MspException;
}
