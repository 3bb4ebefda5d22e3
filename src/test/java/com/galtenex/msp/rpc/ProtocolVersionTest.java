package com.galtenex.msp.rpc;

import static com.galtenex.msp.rpc.StandInFixture.PARAMS;
import static com.galtenex.msp.rpc.StandInFixture.event;
import static org.junit.Assert.fail;

import com.galtenex.msp.MspServerErrorException;

import java.net.URL;

import mspstub.MspServer;

import org.junit.Test;

/**
 * The protocol version check, then compatible mode, which lasts for the JVM: this class runs in
 * a JVM of its own.
 */
public class ProtocolVersionTest {

	/** Connects to a stand-in that answers that protocol version. */
	static void connect(String version, boolean accepted) throws Exception {
		MspServer server = new MspServer(0, null, version);
		server.start();
		MspControlRpc msp = new MspControlRpc();
		msp.getEngineInterface().setEventPollingPeriod(20);
		Events events = Events.listenAll(msp);
		try {
			msp.getEngineInterface().connect(new URL("http://127.0.0.1:" + server.getPort() + "/"), PARAMS);
			if (!accepted)
				fail();
			// In compatible mode an unknown event is dropped silently.
			server.queue(event("signal_teleport", 1));
			server.queue(event("signal_strength", -90));
			events.await("signalStrength");
			events.none("mspProtocolError", 0);
		} catch (MspServerErrorException ex) {
			if (accepted)
				throw ex;
		} finally {
			msp.getEngineInterface().disconnect();
			server.close();
		}
	}

	@Test
	public void foreignOrMismatchingProtocolFails() throws Exception {
		connect("Foreign:MSP:18:", false);
		connect("Galtenex:MSP:17:", false);
		MspControlRpc.useCompatibleMode();
		connect("Galtenex:MSP:17:", true);
		connect("Foreign:MSP:18:", false);
	}
}
