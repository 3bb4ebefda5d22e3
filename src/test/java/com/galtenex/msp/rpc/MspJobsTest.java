package com.galtenex.msp.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtenex.msp.ECacheControlDirective;
import com.galtenex.msp.EServiceType;
import com.galtenex.msp.IContentFile;
import com.galtenex.msp.MspConnectionException;
import com.galtenex.msp.MspRegistrationParameters;
import com.galtenex.msp.MspServiceErrorException;
import com.galtenex.msp.MspUserRegistrationMissingException;
import com.galtenex.msp.ScheduleFile;
import com.galtenex.msp.ScheduleSession;
import com.galtenex.msp.Service;
import com.galtenex.msp.event.acquisition.*;
import com.galtenex.msp.event.bootstrap.*;
import com.galtenex.msp.event.connection.*;
import com.galtenex.msp.event.engine.EngineSoftwareUpdateEvent;
import com.galtenex.msp.event.modem.*;
import com.galtenex.msp.event.registration.*;
import com.galtenex.msp.event.service.*;
import com.galtenex.msp.event.signal.*;
import com.galtenex.msp.rpc.MspControlRpc.ERegistrationReason;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * One test a job, run as a caller runs it, against the MSP server stand-in.
 */
public class MspJobsTest extends StandInFixture {

	@Test
	public void connectReportsTheConnection() throws Exception {
		// The connection event must report the same URL that was passed to connect.
		engine.connect(url, PARAMS);
		ConnectionEvent connected = events.await("mspConnected");
		assertEquals(url, connected.getOriginUrl());
	}

	@Test
	public void implicitRegistration() throws Exception {
		// Connecting with null parameters leaves nothing to register, so start fails with
		// MspUserRegistrationMissingException instead of contacting the server.
		engine.connect(url, null);
		try {
			engine.start();
			fail();
		} catch (MspUserRegistrationMissingException ex) {
		}

		// The stand-in refuses an application without a package name: the waiting call fails.
		engine.connect(url, new MspRegistrationParameters("alice", ""));
		try {
			engine.start();
			fail();
		} catch (MspServiceErrorException ex) {
			assertTrue(ex.getErrorCode() < 0);
		}
		// The implicit registration hook fires with FIRST_CONNECTION before the refused attempt is
		// reported to the registration listeners.
		assertEquals(ERegistrationReason.FIRST_CONNECTION, events.await("registrationCallStarting"));
		RegistrationEvent refused = events.await("registrationNotAllowed");
		assertEquals("alice", refused.getApplicationIdentity().getUserIdentifier());

		// New parameters: the next call waits for their own registration, not the old refusal.
		engine.connect(url, PARAMS);
		engine.start();
		// The predicate skips any older hook records and takes only the one caused by the new
		// parameters.
		events.await("registrationCallStarting", reason -> reason == ERegistrationReason.PARAMETER_CHANGE);
		// Filtering on the user "bob" keeps this await from taking a registrationStarted recorded
		// for the refused "alice" parameters, if one exists.
		RegistrationEvent started = events.await("registrationStarted", e -> ((RegistrationEvent) e).getApplicationIdentity().getUserIdentifier().equals("bob"));
		assertEquals("com.example.player", started.getApplicationIdentity().getPackageName());
		RegistrationEvent success = events.await("registrationSucceed");
		assertEquals(ERegistrationEventType.SUCCESS, success.getType());

		// A registration_error pushed by the server for the current user and package must reach
		// registrationError with the ERROR type.
		server.queue(event("registration_error", "bob", "com.example.player", 3));
		RegistrationErrorEvent error = events.await("registrationError");
		assertEquals(ERegistrationEventType.ERROR, error.getCause());
	}

	@Test
	public void engineStartAndStop() throws Exception {
		// Passes as long as start and stop both return without an exception.
		connect();
		engine.start();
		engine.stop();
	}

	@Test
	public void disconnectStopsPollingAndForgetsTheParameters() throws Exception {
		connect();
		engine.disconnect();
		DisconnectionEvent closed = events.await("mspDisconnected");
		// A disconnect made by the client is reported with the client cause. The start that
		// follows shows that the parameters are gone, because it fails just as it did with null
		// parameters.
		assertEquals(EDisconnectionCause.CONNECTION_CLOSED_BY_CLIENT, closed.getCause());
		try {
			engine.start();
			fail();
		} catch (MspUserRegistrationMissingException ex) {
		}

		// After the server closed the connection, disconnect still stops everything: the library
		// does not register again when the server comes back.
		connect();
		server.close();
		events.await("mspDisconnected", e -> ((DisconnectionEvent) e).getCause() == EDisconnectionCause.CONNECTION_CLOSED_BY_SERVER);
		engine.disconnect();
		// none also fails on entries recorded earlier, so the list is cleared before the server
		// comes back.
		events.clear();
		restartServer();
		// Any registration within 500 ms of the restart would show that disconnect had not stopped
		// the library.
		events.none("registrationStarted", 500);
	}

	@Test
	public void unregisterServiceClasses() throws Exception {
		// A period of -1 pauses event polling, as the pause test below relies on, so nothing
		// registers before start.
		engine.setEventPollingPeriod(-1);
		engine.connect(url, PARAMS);
		List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		// The debug hook is static, so it captures every JSON request sent. It is reset in finally
		// so that it cannot leak into other tests.
		RpcHttpJson.debug_internal = new RpcHttpJson.IDebugInternal() {
			public void internalMessage(String message) {}
			public void internalJsonSend(String content) { sent.add(content); }
			public void internalJsonReceive(String content) {}
		};
		try {
			// Before the registration only the parameters change.
			MspRegistrationParameters left = engine.unregisterServiceClasses(new String[] { "files" });
			// Removing "files" leaves only "live", and the other fields such as the user stay as
			// they were.
			assertArrayEquals(new String[] { "live" }, left.getServiceClassTypes());
			assertEquals("bob", left.getUserIdentifier());
			engine.setEventPollingPeriod(20);
			engine.start();
			// The registration request sent by start carries the reduced class list as its last
			// argument, after the user, the package and two nulls.
			assertTrue(sent.toString().contains("[\"bob\",\"com.example.player\",null,null,[\"live\"]]"));

			// After it the server is told.
			left = engine.unregisterServiceClasses(new String[] { "live" });
			assertArrayEquals(new String[0], left.getServiceClassTypes());
			// Once registered, unregistering sends its own request naming the removed classes, and
			// the returned parameters hold no classes.
			assertTrue(sent.stream().anyMatch(json -> json.contains("unregister_service_classes") && json.contains("[[\"live\"]]")));
		} finally {
			RpcHttpJson.debug_internal = null;
		}
	}

	@Test
	public void synchronizedTime() throws Exception {
		connect();
		long now = System.currentTimeMillis();
		// The server time is accepted if it lies within 5 s of the local clock.
		assertTrue(Math.abs(engine.getTime().getTime() - now) < 5000);
	}

	/**
	 * The timeout guards the two cases below that would otherwise block if the library's timeouts
	 * were not applied.
	 */
	@Test(timeout = 30000)
	public void settings() throws Exception {
		// The server URL of the system property is the one a null connect URL keeps.
		System.setProperty(MspControlRpc.PROPERTY_SERVER_URL, url.toString());
		// The properties are read when MspControlRpc is constructed, so clearing them right after
		// construction leaves other instances unaffected.
		System.setProperty(MspControlRpc.PROPERTY_EVENT_POLL_PERIOD, "20");
		MspControlRpc msp2 = new MspControlRpc();
		System.clearProperty(MspControlRpc.PROPERTY_SERVER_URL);
		System.clearProperty(MspControlRpc.PROPERTY_EVENT_POLL_PERIOD);
		Events events2 = Events.listenAll(msp2);
		// A null URL keeps the server URL taken from the property, and the registration must still
		// succeed.
		msp2.getEngineInterface().connect(null, PARAMS);
		events2.await("registrationSucceed");
		msp2.getEngineInterface().disconnect();

		// A server whose accept queue is full never completes a connection.
		try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket s1 = new Socket(InetAddress.getLoopbackAddress(), full.getLocalPort());
				Socket s2 = new Socket(InetAddress.getLoopbackAddress(), full.getLocalPort())) {
			System.setProperty(MspControlRpc.PROPERTY_SERVER_URL, "http://127.0.0.1:" + full.getLocalPort() + "/");
			MspControlRpc msp3 = new MspControlRpc();
			System.clearProperty(MspControlRpc.PROPERTY_SERVER_URL);
			// The call must fail with MspConnectionException well within 5 s, showing that the 300
			// ms connection timeout was applied.
			msp3.getEngineInterface().setConnectionTimeout(300);
			long start = System.currentTimeMillis();
			try {
				msp3.getEngineInterface().getTime();
				fail();
			} catch (MspConnectionException ex) {
				assertTrue(System.currentTimeMillis() - start < 5000);
			}
		}

		// A response timeout set after connect applies to the connection already open.
		try (ScriptedServer silent = new ScriptedServer(id -> ScriptedServer.ok("{\"jsonrpc\":\"2.0\",\"id\":" + id
				+ ",\"result\":[{\"name\":\"protocol_version\",\"params\":[\"Galtenex:MSP:18:\"]}]}"))) {
			engine.connect(silent.url(), null);
			// The 300 ms response timeout is set after connect. The call must fail within 3 s, and
			// the single connection counted below shows that the timeout reached the existing
			// connection rather than a new one.
			engine.setResponseTimeout(300);
			long start = System.currentTimeMillis();
			try {
				engine.getTime();
				fail();
			} catch (MspConnectionException ex) {
				assertTrue(System.currentTimeMillis() - start < 3000);
			}
			assertEquals(1, silent.connections);
		}
	}

	@Test
	public void pollingPausedFromAListenerResumes() throws Exception {
		connect();
		// The latch tells the test thread that the listener, running on the library's delivery
		// thread, has paused polling.
		CountDownLatch paused = new CountDownLatch(1);
		engine.addSignalListener(new ISignalListener() {
			public void signalStrength(SignalStrengthEvent e) {
				// The pause is requested from inside a listener callback, which is the case under
				// test.
				engine.setEventPollingPeriod(-1);
				paused.countDown();
			}
			public void signalCoverage(SignalCoverageEvent e) {}
			public void signalInformation(SignalInformationEvent e) {}
			public void saiList(SAIListEvent e) {}
			public void cellInfo(CellInfoEvent e) {}
		});
		server.queue(event("signal_strength", -80));
		assertTrue(paused.await(10, TimeUnit.SECONDS));
		// The poll thread has finished that poll before polling resumes.
		Thread.sleep(200);
		// Polling resumes at 100 ms, and the predicate waits for the -81 reading so that the -80
		// event recorded earlier is not taken.
		engine.setEventPollingPeriod(100);
		server.queue(event("signal_strength", -81));
		events.await("signalStrength", e -> ((SignalStrengthEvent) e).getPower_dBm() == -81);
	}

	@Test
	public void liveServices() throws Exception {
		connect();
		msp.getLiveManagerInterface().openLiveService("news24");
		ServiceLiveEvent opened = events.await("liveOpened");
		assertEquals("news24", opened.getServiceId());
		ServiceLiveReadyEvent ready = events.await("liveReady");
		URL mpd = new URL(url, "/live/news24/manifest.mpd");
		assertEquals(mpd, ready.getMPD());
		assertEquals("application/dash+xml", ready.getAppServiceDescription()[0].getMimeType());
		ServiceLiveMpdReadyEvent mpd_ready = events.await("liveMpdReady");
		assertEquals(mpd, mpd_ready.getMpdUrl());

		// The four notifications are queued at once. Each await selects by name, so their arrival
		// order does not matter.
		server.queue(event("live_quality_indication", "news24", 1));
		server.queue(event("live_bad_presentation", "news24", 1));
		server.queue(event("live_transmission_mode", "news24", 1));
		server.queue(event("service_availability", "news24", 0));
		assertTrue(events.<ServiceLiveServiceQualityIndicationEvent>await("liveServiceQualityIndication").isSuccess());
		assertTrue(events.<ServiceLiveBadPresentationEvent>await("liveServiceBadPresentation").isBadPresentation());
		assertEquals(EServiceTransmissionMode.UNICAST, events.<ServiceLiveTransmissionModeEvent>await("liveTransmissionMode").getMode());
		assertEquals("news24", events.<ServiceAvailabilityChangeEvent>await("serviceAvailabilityChanged").getServiceId());

		msp.getLiveManagerInterface().closeLiveService("news24");
		ServiceLiveCloseEvent closed = events.await("liveClosed");
		// Closing the service on request is reported with the APPLICATION_REQUEST cause.
		assertEquals(ESessionStopCause.APPLICATION_REQUEST, closed.getCause());
	}

	@Test
	public void streamingServices() throws Exception {
		connect();
		String lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()).getName();
		msp.getStreamingManagerInterface().openStreamingService("s1", 4096L);
		ServiceStreamingOpenedEvent opened = events.await("streamingOpened");
		assertEquals("s1", opened.getServiceId());
		assertEquals(lo, opened.getNetworkInterface().getName());
		// Opening s1 again, this time through the SDP overload, is reported as already opened
		// rather than as a new opening.
		msp.getStreamingManagerInterface().openStreamingService("s1", "v=0");
		assertEquals(EServiceStreamingEventType.ALREADY_OPENED, events.<ServiceStreamingOpenedEvent>await("streamingAlreadyOpened").getType());
		msp.getStreamingManagerInterface().openStreamingService("s2", "v=0", 7L);
		assertEquals("s2", events.<ServiceStreamingOpenedEvent>await("streamingOpened").getServiceId());

		msp.getStreamingManagerInterface().closeStreamingService("s1");
		assertEquals("s1", events.<ServiceStreamingEvent>await("streamingClosed").getServiceId());
		// Closing s1 a second time is reported as already closed instead of failing.
		msp.getStreamingManagerInterface().closeStreamingService("s1");
		assertEquals(EServiceStreamingEventType.ALREADY_CLOSED, events.<ServiceStreamingEvent>await("streamingAlreadyClosed").getType());
	}

	@Test
	public void streaming3gppServices() throws Exception {
		connect();
		NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
		msp.get3gppStreamingManagerInterface().open3gppStreamingService("g1");
		Service3gppStreamingOpenedEvent opened = events.await("streaming3gppServiceOpened");
		assertEquals("g1", opened.getServiceId());
		assertEquals(lo.getName(), opened.getNetworkInterface().getName());
		// The pushed event's params are the service, a number, the interface name and index, and
		// the SDP text, which must reach the listener unchanged.
		server.queue(event("streaming_already_opened", "g1", 0, lo.getName(), lo.getIndex(), "v=0 sdp"));
		assertEquals("v=0 sdp", events.<Service3gppStreamingOpenedEvent>await("streaming3gppServiceAlreadyOpened").getSdp());

		msp.get3gppStreamingManagerInterface().close3gppStreamingService("g1");
		assertEquals("g1", events.<Service3gppStreamingEvent>await("streaming3gppServiceClosed").getServiceId());
		msp.get3gppStreamingManagerInterface().close3gppStreamingService("g1");
		events.await("streaming3gppServiceAlreadyClosed");
	}

	@Test
	public void fileCasting() throws Exception {
		connect();
		// Null service and null URI act as no filter, returning every downloaded service.
		Service[] services = msp.getFileCastingManagerInterface().getDownloadedFiles(null, null);
		assertEquals(1, services.length);
		assertEquals("docs", services[0].getIdentifier());
		assertEquals(EServiceType.FILE, services[0].getType());
		assertEquals("urn:galtenex:filecast", services[0].getServiceClass());
		IContentFile[] files = services[0].getContentFiles();
		assertEquals(new URI("http://files.example/guide.pdf"), files[0].getUri());
		assertEquals(new URL("file:///var/msp/docs/guide.pdf"), files[0].getUrl());
		assertEquals(2048, files[0].getSize());
		assertEquals(ECacheControlDirective.EXPIRES, files[0].getCacheControlDirective());
		// The expiration is in milliseconds: 3600000 ms is one hour.
		assertEquals(3600000, files[0].getCacheControlExpiration());
		// The second file has no local URL, and that absence is reported as null.
		assertNull(files[1].getUrl());
		URI map = new URI("http://files.example/map.png");
		// Filtering by service and URI returns only the file with that URI.
		assertEquals(map, msp.getFileCastingManagerInterface().getDownloadedFiles("docs", map)[0].getContentFiles()[0].getUri());

		URI guide = files[0].getUri();
		msp.getFileCastingManagerInterface().startDownload("docs", guide);
		assertEquals(guide.toString(), events.<ServiceFileCastEvent>await("fileDownloadStarted").getFileUri());
		assertEquals(50, events.<ServiceFileDownloadProgressEvent>await("fileDownloadProgress").getProgress());
		events.await("fileDownloadCompleted");
		msp.getFileCastingManagerInterface().cancelDownload("docs", guide);
		events.await("fileDownloadCancelled");
		msp.getFileCastingManagerInterface().suspendDownload("docs", guide);
		assertEquals(ESessionStopCause.APPLICATION_REQUEST, events.<ServiceFileDownloadStopEvent>await("fileDownloadStopped").getCause());
		try {
			// An unknown file URI is refused by the server and surfaces as
			// MspServiceErrorException.
			msp.getFileCastingManagerInterface().startDownload("docs", new URI("http://files.example/none"));
			fail();
		} catch (MspServiceErrorException ex) {
		}

		// Each pair maps a server event name to the listener method expected to receive it.
		String[][] notifications = { { "fec_decoding_started", "fileFecDecodingStarted" },
			{ "fec_decoding_ended", "fileFecDecodingEnded" }, { "file_repair_by_application", "fileRepairByApplication" },
			{ "file_repair_expected", "fileRepairExpected" }, { "file_repair_started", "fileRepairStarted" },
			{ "file_repair_cancelled", "fileRepairCancelled" } };
		for (String[] n : notifications) {
			server.queue(event(n[0], "docs", guide.toString()));
			assertEquals("docs", events.<ServiceFileCastEvent>await(n[1]).getServiceId());
		}
		server.queue(event("file_download_failed", "docs", guide.toString(), 2));
		// The test expects fail code 2 to map to STORAGE_FULL.
		assertEquals(EFileCastingFailCause.STORAGE_FULL, events.<ServiceFileDownloadFailEvent>await("fileDownloadFailed").getCause());
		server.queue(event("service_availability", "docs", 1));
		// Availability code 1 must read as available.
		assertTrue(events.<ServiceAvailabilityChangeEvent>await("serviceAvailabilityChanged").isAvailable());
	}

	@Test
	public void acquisitionAndBootstrap() throws Exception {
		connect();
		msp.getAcquisitionInterface().acquisitionStart();
		assertEquals(EAcquisitionEventType.STARTED, events.<AcquisitionEvent>await("acquisitionStarted").getType());
		msp.getAcquisitionInterface().acquisitionStop();
		assertEquals(EAcquisitionEventType.ENDED, events.<AcquisitionEvent>await("acquisitionEnded").getType());
		msp.getAcquisitionInterface().acquisitionLoadBootstrap();
		assertEquals(EBootstrapEventType.STARTED, events.<BootstrapEvent>await("bootstrapLoadStarted").getType());
		assertEquals(EBootstrapEventType.SUCCESS, events.<BootstrapEvent>await("bootstrapLoadSuccess").getType());

		// Each queued code is checked against its enum mapping, for example acquisition error 2 to
		// DOWNLOAD_ERROR and bootstrap failure 1 to NOT_FOUND.
		server.queue(event("acquisition_progress", 40));
		server.queue(event("acquisition_error", 2));
		server.queue(event("metadata_changed"));
		server.queue(event("bootstrap_failed", 1));
		assertEquals(40, events.<AcquisitionProgressEvent>await("acquisitionProgress").getProgress());
		assertEquals(EAcquisitionErrorCause.DOWNLOAD_ERROR, events.<AcquisitionErrorEvent>await("acquisitionError").getCause());
		assertEquals(EMetadataEventType.CHANGED, events.<MetadataEvent>await("metadataChanged").getType());
		assertEquals(EBootstrapFailureCause.NOT_FOUND, events.<BootstrapFailureEvent>await("bootstrapLoadFailed").getCause());
	}

	@Test
	public void serviceGuide() throws Exception {
		connect();
		Service[] services = msp.getEsgManagerInterface().getServices();
		assertEquals(2, services.length);
		Service news = services[0];
		assertEquals("news24", news.getIdentifier());
		assertEquals(EServiceType.DASH, news.getType());
		assertEquals("urn:galtenex:live", news.getServiceClass());
		assertEquals(new URI("http://127.0.0.1/live/news24/manifest.mpd"), news.getMpdUri());
		assertEquals("News 24", news.getNames().get("en"));
		assertArrayEquals(new int[] { 1001, 1002 }, news.getSaiList());
		ScheduleSession session = (ScheduleSession) news.getSchedules()[0];
		// Schedule times are compared as milliseconds since the epoch.
		assertEquals(1798765200000L, session.getTimeRanges()[0].getEnd());
		ScheduleFile file = (ScheduleFile) services[1].getSchedules()[0];
		assertEquals(new URI("http://files.example/guide.pdf"), file.getFileUri());
		// A service without SAIs returns null, not an empty array.
		assertNull(services[1].getSaiList());

		// The type filter must keep only the DASH service.
		Service[] dash = msp.getEsgManagerInterface().getServices(EServiceType.DASH);
		assertEquals(1, dash.length);
		assertEquals("news24", dash[0].getIdentifier());
	}

	@Test
	public void engineNotifications() throws Exception {
		connect();
		server.queue(event("software_update_available", "msp", "1.14.0"));
		server.queue(event("signal_coverage", 1));
		server.queue(event("signal_strength", -85));
		// Structured params are written as raw JSON. The assertions below expect type 0 to give
		// BSSI and type 5 to give a BLERInformation.
		server.queue("{\"name\":\"signal_information\",\"params\":[{\"type\":0,\"value\":-70},{\"type\":5,\"value\":1.5}]}");
		server.queue(event("sai_update", 1001, 1002));
		server.queue("{\"name\":\"cell_info\",\"params\":[{\"mcc\":208,\"mnc\":1,\"cellid\":42}]}");
		server.queue(event("modem_type", "LTE-B"));
		assertEquals("1.14.0", events.<EngineSoftwareUpdateEvent>await("softwareUpdate").getSoftwareVersion());
		assertEquals(ESignalCoverageState.IN_COVERAGE, events.<SignalCoverageEvent>await("signalCoverage").getState());
		assertEquals(-85, events.<SignalStrengthEvent>await("signalStrength").getPower_dBm());
		SignalInformation[] info = events.<SignalInformationEvent>await("signalInformation").getSignalInformation();
		assertEquals(ESignalInformationType.BSSI, info[0].getType());
		assertEquals(-70, info[0].getValue(), 0);
		assertEquals(1.5, ((BLERInformation) info[1]).getValue(), 0);
		assertArrayEquals(new int[] { 1001, 1002 }, events.<SAIListEvent>await("saiList").getSaiList());
		assertEquals(42, events.<CellInfoEvent>await("cellInfo").getCellId());
		assertEquals("LTE-B", events.<ModemTypeEvent>await("modemType").getType());
		String[][] modem = { { "modem_disabled", "modemDisabled" }, { "modem_enabled", "modemEnabled" },
			{ "modem_no_device", "modemNoDevice" }, { "modem_device_off", "modemDeviceOff" },
			{ "modem_max_ue_reached", "modemMaxUEReached" } };
		for (String[] n : modem) {
			server.queue(event(n[0]));
			// Each modem event name in upper case must equal the enum constant name, for example
			// modem_no_device and MODEM_NO_DEVICE.
			assertEquals(n[0].toUpperCase(), events.<ModemEvent>await(n[1]).getType().name());
		}

		server.queue(event("signal_teleport", 1));
		// An event name the library does not know is reported as a protocol error instead of being
		// dropped silently.
		assertEquals("unknown event: signal_teleport", events.<ProtocolErrorEvent>await("mspProtocolError").getMessage());
		server.queue(event("signal_strength", "strong"));
		// A string where a number is expected gives the bad value type protocol error.
		assertEquals("Invalid server response (bad value type)", events.<ProtocolErrorEvent>await("mspProtocolError").getMessage());
	}

	@Test
	public void serverErrorsAndServerLoss() throws Exception {
		connect();
		// Waiting for the connection first keeps the connection event from mixing with the later
		// awaits.
		events.await("mspConnected");
		try {
			msp.getLiveManagerInterface().closeLiveService("news24");
			fail();
		} catch (MspServiceErrorException ex) {
			assertEquals(-1, ex.getErrorCode());
			assertEquals("Live service not opened", ex.getMessage());
		}

		server.close();
		try {
			engine.start();
			fail();
		} catch (MspConnectionException ex) {
			// A call made while the server is down fails with the URL of the server it tried to
			// reach.
			assertEquals(url, ex.getServerUrl());
		}
		DisconnectionEvent lost = events.await("mspDisconnected");
		assertEquals(EDisconnectionCause.CONNECTION_CLOSED_BY_SERVER, lost.getCause());
		restartServer();
		// Unlike an explicit disconnect, losing the server keeps the parameters, so the library
		// connects again once the server is back and start succeeds.
		events.await("mspConnected");
		engine.start();
	}
}
