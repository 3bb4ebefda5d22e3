/*
 * Runs one live-service round trip against an MSP server from the command line, using the engine,
 * live manager and service guide interfaces of one MspControlRpc. Listeners are attached first and
 * only print what they receive. Two latches let main wait for the live service to become ready and
 * then closed. After connecting it prints every service, opens the live service, waits, closes it
 * and disconnects.
 */
import com.galtenex.msp.IMspEngine;
import com.galtenex.msp.IMspLiveManager;
import com.galtenex.msp.MspRegistrationParameters;
import com.galtenex.msp.Service;
import com.galtenex.msp.event.connection.ConnectionEvent;
import com.galtenex.msp.event.connection.DisconnectionEvent;
import com.galtenex.msp.event.connection.IConnectionListener;
import com.galtenex.msp.event.connection.ProtocolErrorEvent;
import com.galtenex.msp.event.registration.IRegistrationListener;
import com.galtenex.msp.event.registration.RegistrationErrorEvent;
import com.galtenex.msp.event.registration.RegistrationEvent;
import com.galtenex.msp.event.service.IServiceLiveListener;
import com.galtenex.msp.event.service.ServiceAvailabilityChangeEvent;
import com.galtenex.msp.event.service.ServiceLiveBadPresentationEvent;
import com.galtenex.msp.event.service.ServiceLiveCloseEvent;
import com.galtenex.msp.event.service.ServiceLiveEvent;
import com.galtenex.msp.event.service.ServiceLiveMpdReadyEvent;
import com.galtenex.msp.event.service.ServiceLiveReadyEvent;
import com.galtenex.msp.event.service.ServiceLiveServiceQualityIndicationEvent;
import com.galtenex.msp.event.service.ServiceLiveTransmissionModeEvent;
import com.galtenex.msp.rpc.MspControlRpc;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Connects to an MSP server, lists its services, opens a live service, waits for its MPD, closes
 * it and disconnects.
 *
 * Usage: MspExample SERVER_URL LIVE_SERVICE_ID
 */
public class MspExample {
	/**
	 * args[0] must be a server URL and args[1] a live service id. With fewer arguments the array
	 * access throws ArrayIndexOutOfBoundsException, and a malformed URL makes new URL throw
	 * MalformedURLException out of main.
	 */
	public static void main(String[] args) throws Exception {
		MspControlRpc msp = new MspControlRpc();
		IMspEngine engine = msp.getEngineInterface();
		IMspLiveManager live = msp.getLiveManagerInterface();
		// Each latch starts at 1, so the first countDown from liveReady or liveClosed releases the
		// matching await, and later calls change nothing.
		CountDownLatch ready = new CountDownLatch(1);
		CountDownLatch closed = new CountDownLatch(1);

		// Listeners are added before connect so they are in place for the connection and
		// registration events that connect can lead to.
		engine.addConnectionListener(new IConnectionListener() {
			public void mspConnected(ConnectionEvent e) { System.out.println("Connected to " + e.getOriginUrl()); }
			public void mspDisconnected(DisconnectionEvent e) { System.out.println("Disconnected: " + e.getCause()); }
			public void mspProtocolError(ProtocolErrorEvent e) { System.out.println("Protocol error: " + e.getMessage()); }
		});
		engine.addRegistrationListener(new IRegistrationListener() {
			public void registrationStarted(RegistrationEvent e) { System.out.println("Registration started"); }
			public void registrationSucceed(RegistrationEvent e) {
				System.out.println("Registered as " + e.getApplicationIdentity().getUserIdentifier());
			}
			public void registrationNotAllowed(RegistrationEvent e) { System.out.println("Registration not allowed"); }
			public void registrationError(RegistrationErrorEvent e) { System.out.println("Registration error: " + e.getCause()); }
		});
		live.addServiceLiveListener(new IServiceLiveListener() {
			public void serviceAvailabilityChanged(ServiceAvailabilityChangeEvent e) {
				System.out.println("Live " + e.getServiceId() + (e.isAvailable() ? " available" : " unavailable"));
			}
			public void liveOpened(ServiceLiveEvent e) { System.out.println("Live opened: " + e.getServiceId()); }
			public void liveClosed(ServiceLiveCloseEvent e) {
				System.out.println("Live closed: " + e.getServiceId() + " (" + e.getCause().getMessage() + ")");
				closed.countDown();
			}
			public void liveServiceQualityIndication(ServiceLiveServiceQualityIndicationEvent e) {}
			public void liveServiceBadPresentation(ServiceLiveBadPresentationEvent e) {}
			// Left empty; the MPD is printed from liveReady, which is also the callback that
			// releases ready.
			@Deprecated
			public void liveMpdReady(ServiceLiveMpdReadyEvent e) {}
			public void liveReady(ServiceLiveReadyEvent e) {
				System.out.println("Live ready: " + e.getServiceId() + ", MPD " + e.getMPD());
				ready.countDown();
			}
			public void liveTransmissionMode(ServiceLiveTransmissionModeEvent e) {}
		});

		// The two-argument constructor passes no service classes, so the parameters hold a
		// zero-length class array, with a null signature hash and a null ASP server URL.
		engine.connect(new URL(args[0]), new MspRegistrationParameters("example-user", "com.galtenex.example"));
		for (Service s : msp.getEsgManagerInterface().getServices())
			System.out.println("Service " + s.getIdentifier() + " [" + s.getType() + "] " + s.getNames());
		// Readiness is not taken from this call but from liveReady, through the ready latch.
		live.openLiveService(args[1]);
		// await returns false when 10 seconds pass without liveReady, and the example still goes
		// on to close the service.
		if (!ready.await(10, TimeUnit.SECONDS))
			System.out.println("No MPD received");
		live.closeLiveService(args[1]);
		// The boolean from this await is not checked, so disconnect runs after liveClosed or after
		// 10 seconds, whichever comes first.
		closed.await(10, TimeUnit.SECONDS);
		engine.disconnect();
	}
}
