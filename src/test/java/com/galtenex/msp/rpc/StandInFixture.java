package com.galtenex.msp.rpc;

import com.galtenex.msp.IMspEngine;
import com.galtenex.msp.MspRegistrationParameters;

import java.net.BindException;
import java.net.URL;

import mspstub.MspServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/**
 * A caller of the library: an MspControlRpc that listens to every module, and the MSP server
 * stand-in that it connects to.
 */
abstract class StandInFixture {
	static final MspRegistrationParameters PARAMS = new MspRegistrationParameters("bob", "com.example.player", "live", "files");
	static final String SERVICES = "stubs/services.json";

	MspServer server;
	URL url;
	MspControlRpc msp;
	IMspEngine engine;
	Events events;

	@Before
	public void setUp() throws Exception {
		server = new MspServer(0, SERVICES, null);
		server.start();
		url = new URL("http://127.0.0.1:" + server.getPort() + "/");
		msp = new MspControlRpc();
		engine = msp.getEngineInterface();
		engine.setEventPollingPeriod(20);
		events = Events.listenAll(msp);
	}

	@After
	public void tearDown() throws Exception {
		engine.disconnect();
		server.close();
	}

	/** Connects and waits until the user is registered. */
	void connect() throws Exception {
		engine.connect(url, PARAMS);
		events.await("registrationSucceed");
	}

	/** Restarts the stand-in on the same port, as a server that comes back. */
	void restartServer() throws Exception {
		// The port may be held for a moment by a connection that the library tries meanwhile.
		for (int tries = 0; ; tries++) {
			try {
				server = new MspServer(server.getPort(), SERVICES, null);
				break;
			} catch (BindException ex) {
				if (tries == 50)
					throw ex;
				Thread.sleep(100);
			}
		}
		server.start();
	}

	static String event(String name, Object... params) {
		return new JSONObject().put("name", name).put("params", new JSONArray(params)).toString();
	}
}
