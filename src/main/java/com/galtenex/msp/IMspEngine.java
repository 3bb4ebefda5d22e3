package com.galtenex.msp;

import com.galtenex.msp.event.connection.IConnectionListener;
import com.galtenex.msp.event.engine.IEngineListener;
import com.galtenex.msp.event.modem.IModemListener;
import com.galtenex.msp.event.registration.IRegistrationListener;
import com.galtenex.msp.event.signal.ISignalListener;

import java.net.URL;
import java.util.Date;

/**
 * Entry point for the connection to the MSP server and its engine.
 */
public interface IMspEngine {
	void addConnectionListener(IConnectionListener l);

	void removeConnectionListener(IConnectionListener l);

	void addRegistrationListener(IRegistrationListener l);

	void removeRegistrationListener(IRegistrationListener l);

	void addEngineListener(IEngineListener l);

	void removeEngineListener(IEngineListener l);

	void addSignalListener(ISignalListener l);

	void removeSignalListener(ISignalListener l);

	void addModemListener(IModemListener l);

	void removeModemListener(IModemListener l);

	/**
	 * Starts the eMBMS engine.
	 * @throws MspException if the MSP refuses the request or cannot be reached
	 */
	void start() throws MspException;

	/**
	 * Stops the eMBMS engine.
	 * @throws MspException if the MSP refuses the request or cannot be reached
	 */
	void stop() throws MspException;

	/**
	 * Connects to the MSP server and checks its versions. The user is registered with the given
	 * parameters by the first call that needs it.
	 * @param server the MSP server URL
	 * @param registration_parameters the user registration parameters
	 * @throws MspException if the server is not a compatible MSP server
	 */
	void connect(URL server, MspRegistrationParameters registration_parameters) throws MspException;

	/**
	 * Closes the connection, stops the event polling and forgets the registration parameters.
	 */
	void disconnect() throws MspException;

	/**
	 * Removes service classes from the registration.
	 * @return the registration parameters without them
	 * @throws MspException if no registration parameters are given or the MSP refuses the request
	 */
	MspRegistrationParameters unregisterServiceClasses(String[] service_classes) throws MspException;

	void setEventPollingPeriod(int period_ms);

	void setConnectionTimeout(int timeout_ms);

	void setResponseTimeout(int timeout_ms);

	/**
	 * @return the synchronized time of the MSP server
	 */
	Date getTime() throws MspException;
}
