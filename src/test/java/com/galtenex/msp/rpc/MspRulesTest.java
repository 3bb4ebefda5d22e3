/*
 * Checks rules that MspControlRpc keeps against local servers. An error code of 0 gives a warning
 * exception, and an unknown user leads to a new registration. Live listeners get availability only
 * for services opened through the live manager, and a throwing listener does not stop the others.
 * The ESG and file casting translators reject bad entries. StandInFixture gives each test a fresh
 * MspServer, engine and event recorder.
 */
package com.galtenex.msp.rpc;

import static com.galtenex.msp.rpc.ScriptedServer.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtenex.msp.MspServiceWarningException;
import com.galtenex.msp.event.service.IServiceFileCastListener;
import com.galtenex.msp.event.service.IServiceLiveListener;
import com.galtenex.msp.event.service.ServiceAvailabilityChangeEvent;
import com.galtenex.msp.event.service.ServiceLiveReadyEvent;
import com.galtenex.msp.rpc.MspControlRpc.ERegistrationReason;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import mspstub.MspServer;

import org.junit.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
public class MspRulesTest extends StandInFixture {

	/** A negative code is an error (the jobs' test shows it); zero and above are warnings. */
	@Test
	public void remoteErrorCodeSign() throws Exception {
		// Replies go out in request order: the first, a get_version result with the accepted
		// protocol version, serves the connect, and the second answers getTime with an error
		// object.
		try (ScriptedServer scripted = new ScriptedServer(
				id -> ok("{\"jsonrpc\":\"2.0\",\"id\":" + id + ",\"result\":[{\"name\":\"protocol_version\",\"params\":[\"Galtenex:MSP:18:\"]}]}"),
				id -> ok("{\"jsonrpc\":\"2.0\",\"id\":" + id + ",\"error\":{\"code\":0,\"message\":\"late\"}}"))) {
			engine.connect(scripted.url(), null);
			try {
				engine.getTime();
				fail();
			} catch (MspServiceWarningException ex) {
				assertEquals(0, ex.getErrorCode());
				assertEquals("late", ex.getMessage());
			}
		}
	}

	/**
	 * A new MspServer has no known user, so it answers -20002 to every method but get_version,
	 * get_time and register_user.
	 */
	@Test
	public void missingRegistrationRegistersAgain() throws Exception {
		connect();
		assertEquals(ERegistrationReason.FIRST_CONNECTION, events.await("registrationCallStarting"));
		// Another server with the same parameters does not know the user: it answers -20002.
		MspServer other = new MspServer(0, SERVICES, null);
		other.start();
		try {
			engine.connect(new URL("http://127.0.0.1:" + other.getPort() + "/"), PARAMS);
			assertEquals(ERegistrationReason.CONNECTION_LOST, events.await("registrationCallStarting"));
			events.await("registrationSucceed");
			// start comes only after registrationSucceed, because MspServer refuses it with -20002
			// until the user is accepted.
			engine.start();
		} finally {
			other.close();
		}
	}

	@Test
	public void availabilityReachesLiveListenersOnlyForServicesOpenedHere() throws Exception {
		Events live = new Events();
		Events files = new Events();
		msp.getLiveManagerInterface().addServiceLiveListener((IServiceLiveListener) live.listener);
		msp.getFileCastingManagerInterface().addServiceFileCastListener((IServiceFileCastListener) files.listener);
		connect();
		// Availability 1 for news24 while no live service is open: only the file casting listener
		// is to get it.
		server.queue(event("service_availability", "news24", 1));
		files.await("serviceAvailabilityChanged");
		live.none("serviceAvailabilityChanged", 0);

		msp.getLiveManagerInterface().openLiveService("news24");
		server.queue(event("service_availability", "news24", 1));
		assertEquals("news24", live.<ServiceAvailabilityChangeEvent>await("serviceAvailabilityChanged").getServiceId());

		msp.getLiveManagerInterface().closeLiveService("news24");
		server.queue(event("service_availability", "news24", 0));
		// The predicate skips the earlier available event for news24, which also reached the file
		// casting listener, and waits for the one with availability 0.
		files.await("serviceAvailabilityChanged", e -> !((ServiceAvailabilityChangeEvent) e).isAvailable());
		live.none("serviceAvailabilityChanged", 0);
	}

	@Test
	public void failingListenerDoesNotStopTheOthers() throws Exception {
		IServiceLiveListener failing = (IServiceLiveListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IServiceLiveListener.class }, (proxy, method, args) -> {
				// equals answers by identity rather than throwing, so comparing this listener with
				// others still works; every other call throws.
				if (method.getName().equals("equals"))
					return proxy == args[0];
				throw new IllegalStateException("listener failure");
			});
		Events others = new Events();
		msp.getLiveManagerInterface().addServiceLiveListener(failing);
		msp.getLiveManagerInterface().addServiceLiveListener((IServiceLiveListener) others.listener);
		connect();
		msp.getLiveManagerInterface().openLiveService("news24");
		// The second listener still gets the ready, MPD and closed events although the first one
		// throws on each.
		assertEquals("news24", others.<ServiceLiveReadyEvent>await("liveReady").getServiceId());
		others.await("liveMpdReady");
		msp.getLiveManagerInterface().closeLiveService("news24");
		others.await("liveClosed");
	}

	/**
	 * Pairs alternating keys and values: map("id", "s") gives {id=s}, and map() gives an empty
	 * map; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static Map<String, Object> map(Object... entries) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < entries.length; i += 2)
			map.put((String) entries[i], entries[i + 1]);
		return map;
	}

	@Test
	public void decodersRejectInvalidServices() throws Exception {
		Object times = new Object[] { new Object[] { 1, 2L } };
		// One ESG service with id s, no names, and a schedule of type weekly with one time pair,
		// which the translator refuses.
		Object[] esg = { map("id", "s", "names", map(), "schedules", new Object[] { map("type", "weekly", "times", times) }) };
		try {
			((IRpcDataTranslator) msp.getEsgManagerInterface()).translate(esg);
			fail();
		} catch (RpcCallException ex) {
			assertEquals(ERpcCallErrorType.PROTOCOL_ERROR, ex.getErrorType());
			assertEquals("Invalid response: invalid schedule type: weekly", ex.getMessage());
		}

		// A file entry with only a URI, so it carries no cache control directive.
		Object[] files = { map("id", "s", "names", map(), "files", new Object[] { map("uri", "http://files.example/a") }) };
		try {
			((IRpcDataTranslator) msp.getFileCastingManagerInterface()).translate(files);
			fail();
		} catch (RpcCallException ex) {
			assertEquals("Invalid response: missing cache control directive", ex.getMessage());
		}
	}
}
