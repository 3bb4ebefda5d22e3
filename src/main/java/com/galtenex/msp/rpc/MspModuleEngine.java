/*
 * Keeps five listener lists, for connection, registration, engine, signal and modem events, and
 * delivers each event to the list of its kind. Subclasses supply setServer and
 * setRegistrationInformation, which setConnectionInformation calls to apply new connection
 * settings. Listener changes use the base class helpers, which lock a list and drop duplicate
 * adds. Each fire method wraps one callback in a lambda for fire, which calls the listeners in
 * registration order under the list's lock and sends any exception to handleException so the
 * others still get the event.
 */
package com.galtenex.msp.rpc;

import com.galtenex.msp.IMspEngine;
import com.galtenex.msp.MspRegistrationParameters;
import com.galtenex.msp.event.connection.ConnectionEvent;
import com.galtenex.msp.event.connection.DisconnectionEvent;
import com.galtenex.msp.event.connection.IConnectionListener;
import com.galtenex.msp.event.connection.ProtocolErrorEvent;
import com.galtenex.msp.event.engine.EngineSoftwareUpdateEvent;
import com.galtenex.msp.event.engine.IEngineListener;
import com.galtenex.msp.event.modem.IModemListener;
import com.galtenex.msp.event.modem.ModemEvent;
import com.galtenex.msp.event.modem.ModemTypeEvent;
import com.galtenex.msp.event.registration.IRegistrationListener;
import com.galtenex.msp.event.registration.RegistrationErrorEvent;
import com.galtenex.msp.event.registration.RegistrationEvent;
import com.galtenex.msp.event.signal.CellInfoEvent;
import com.galtenex.msp.event.signal.ISignalListener;
import com.galtenex.msp.event.signal.SAIListEvent;
import com.galtenex.msp.event.signal.SignalCoverageEvent;
import com.galtenex.msp.event.signal.SignalInformationEvent;
import com.galtenex.msp.event.signal.SignalStrengthEvent;

import java.net.URL;
import java.util.ArrayList;

/**
 * Dispatches the connection, registration, engine, signal and modem events to their listeners.
 */
abstract class MspModuleEngine extends MspAbstractModule implements IMspEngine {

	/**
	 * Each list is also the lock used while it is changed or delivered to, so a slow listener of
	 * one kind holds up changes to that list only.
	 */
	private final ArrayList<IConnectionListener> all_connection_listeners = new ArrayList<IConnectionListener>();
	private final ArrayList<IRegistrationListener> all_registration_listeners = new ArrayList<IRegistrationListener>();
	private final ArrayList<IEngineListener> all_engine_listeners = new ArrayList<IEngineListener>();
	/**
	 * This list takes all five signal callbacks: coverage, strength, measures, service area list
	 * and cell info.
	 */
	private final ArrayList<ISignalListener> all_signal_listeners = new ArrayList<ISignalListener>();
	private final ArrayList<IModemListener> all_modem_listeners = new ArrayList<IModemListener>();

	/**
	 * @return true if the server URL has changed
	 */
	protected abstract boolean setServer(URL server);

	/**
	 * @return true if the registration parameters have changed
	 */
	protected abstract boolean setRegistrationInformation(MspRegistrationParameters reg_parameters);

	/**
	 * A null server keeps the current one, such as the one of the server URL system property.
	 */
	void setConnectionInformation(URL server, MspRegistrationParameters reg_parameters) {
		// Checked first so setServer never receives null; with a null server the call only updates
		// the registration parameters.
		if (server != null)
			setServer(server);
		// Runs whether or not a server was given; what a null reg_parameters means is left to the
		// subclass.
		setRegistrationInformation(reg_parameters);
	}

	@Override
	public void addConnectionListener(IConnectionListener listener) {
		addListener(all_connection_listeners, listener);
	}

	@Override
	public void removeConnectionListener(IConnectionListener listener) {
		removeListener(all_connection_listeners, listener);
	}

	@Override
	public void addRegistrationListener(IRegistrationListener listener) {
		addListener(all_registration_listeners, listener);
	}

	@Override
	public void removeRegistrationListener(IRegistrationListener listener) {
		removeListener(all_registration_listeners, listener);
	}

	@Override
	public void addEngineListener(IEngineListener listener) {
		addListener(all_engine_listeners, listener);
	}

	@Override
	public void removeEngineListener(IEngineListener listener) {
		removeListener(all_engine_listeners, listener);
	}

	@Override
	public void addSignalListener(ISignalListener listener) {
		addListener(all_signal_listeners, listener);
	}

	@Override
	public void removeSignalListener(ISignalListener listener) {
		removeListener(all_signal_listeners, listener);
	}

	@Override
	public void addModemListener(IModemListener listener) {
		addListener(all_modem_listeners, listener);
	}

	@Override
	public void removeModemListener(IModemListener listener) {
		removeListener(all_modem_listeners, listener);
	}

	/**
	 * Connected, disconnected and protocol error events all go to the connection listeners, each
	 * with its own event type.
	 */
	void fireMspConnectedEvent(ConnectionEvent event) {
		fire(all_connection_listeners, listener -> listener.mspConnected(event));
	}

	void fireMspDisconnectedEvent(DisconnectionEvent event) {
		fire(all_connection_listeners, listener -> listener.mspDisconnected(event));
	}

	void fireMspProtocolErrorEvent(ProtocolErrorEvent event) {
		fire(all_connection_listeners, listener -> listener.mspProtocolError(event));
	}

	/**
	 * The four registration outcomes share one list; only the error case carries a
	 * RegistrationErrorEvent.
	 */
	void fireRegistrationStartedEvent(RegistrationEvent event) {
		fire(all_registration_listeners, listener -> listener.registrationStarted(event));
	}

	void fireRegistrationSucceedEvent(RegistrationEvent event) {
		fire(all_registration_listeners, listener -> listener.registrationSucceed(event));
	}

	void fireRegistrationNotAllowedEvent(RegistrationEvent event) {
		fire(all_registration_listeners, listener -> listener.registrationNotAllowed(event));
	}

	void fireRegistrationErrorEvent(RegistrationErrorEvent event) {
		fire(all_registration_listeners, listener -> listener.registrationError(event));
	}

	/**
	 * Engine listeners receive only software update events.
	 */
	void fireSoftwareUpdateEvent(EngineSoftwareUpdateEvent event) {
		fire(all_engine_listeners, listener -> listener.softwareUpdate(event));
	}

	/**
	 * Signal events are passed on exactly as the caller built them; the arrays inside SAI list and
	 * measure events are not copied, so every listener sees the same instances.
	 */
	void fireSignalCoverageEvent(SignalCoverageEvent event) {
		fire(all_signal_listeners, listener -> listener.signalCoverage(event));
	}

	void fireSignalStrengthEvent(SignalStrengthEvent event) {
		fire(all_signal_listeners, listener -> listener.signalStrength(event));
	}

	void fireSignalInformationEvent(SignalInformationEvent event) {
		fire(all_signal_listeners, listener -> listener.signalInformation(event));
	}

	void fireSAIListEvent(SAIListEvent event) {
		fire(all_signal_listeners, listener -> listener.saiList(event));
	}

	void fireCellInfoEvent(CellInfoEvent event) {
		fire(all_signal_listeners, listener -> listener.cellInfo(event));
	}

	/**
	 * The five modem state events take a plain ModemEvent; the modem type has its own
	 * ModemTypeEvent.
	 */
	void fireModemDisabledEvent(ModemEvent event) {
		fire(all_modem_listeners, listener -> listener.modemDisabled(event));
	}

	void fireModemEnabledEvent(ModemEvent event) {
		fire(all_modem_listeners, listener -> listener.modemEnabled(event));
	}

	void fireModemNoDeviceEvent(ModemEvent event) {
		fire(all_modem_listeners, listener -> listener.modemNoDevice(event));
	}

	void fireModemDeviceOffEvent(ModemEvent event) {
		fire(all_modem_listeners, listener -> listener.modemDeviceOff(event));
	}

	void fireModemMaxUEReachedEvent(ModemEvent event) {
		fire(all_modem_listeners, listener -> listener.modemMaxUEReached(event));
	}

	/**
	 * This is the last of the modem callbacks; like the others, it is delivered under the modem
	 * list's lock.
	 */
	void fireModemTypeEvent(ModemTypeEvent event) {
		fire(all_modem_listeners, listener -> listener.modemType(event));
	}
}
