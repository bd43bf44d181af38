/*
 * Tests the client exit end to end. Each test writes agmconfig.properties into a temporary folder
 * and points the exit at it through a system property. It then feeds the exit gateway request
 * lines with drive or Gateway.fire and reads the resulting event pairs back from the broker with
 * eventsUntil. Events are matched to their call by the vertical link, which is the token inside
 * each TrackingToken, so every call gets a fresh newToken. The SSL system properties are JVM-wide
 * and are cleared after each test.
 */
package com.ibm.zapm.ctg.exit;

import static com.ibm.zapm.ctg.exit.ExitTestSupport.assertPair;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.confDir;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.drive;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.eventsUntil;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.linked;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.newToken;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.trackingToken;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ctg.monitoring.RequestExit;
import com.ibm.zapm.utility.data.CallerType;
import com.ibm.zapm.utility.data.TtapiEvent;

import gateway.Gateway;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AGMClientExitTest {

	private static final String EXIT = AGMClientExit.class.getName();
	/**
	 * Sent as the SingularityHeader field; the tests expect it back unchanged under the
	 * Appdynamhdr stitch key.
	 */
	private static final String HEADER = "appId=7*ctrlguid=42*unique_id=ab12";
	/** Keys and stores that broker/kafka.sh makes when it starts the broker. */
	private static final Path BROKER_SSL = Paths.get("../broker/data/ssl");
	private static final String STORE_PASSWORD = "changeit";
	/**
	 * The two auth switches come first and the three passwords sit at indexes 2 to 4; the password
	 * loop in the SSL test relies on this order.
	 */
	private static final String[] SSL_PROPERTIES = { "agm.ssl.client.auth", "agm.ssl.server.auth",
			"agm.ssl.keystore.password", "agm.ssl.truststore.password", "agm.ssl.key.password" };

	/**
	 * Runs after every test so SSL settings left by one test do not make a later exit try SSL
	 * against the plain broker.
	 */
	@AfterEach
	void clearSslSettings() {
		for (String property : SSL_PROPERTIES) {
			System.clearProperty(property);
		}
	}

	/**
	 * APPEND keeps the broker and logging lines that confDir wrote and adds any extra lines after
	 * them.
	 */
	private static Path workingConf(String... more) throws Exception {
		Path conf = confDir("bootstrap.servers=" + ExitTestSupport.BROKER, "agm.ctg.client.logging.level=info");
		Files.write(conf.resolve("agmconfig.properties"), List.of(more), StandardOpenOption.APPEND);
		return conf;
	}

	/** A remote-client ResponseExit line of the given flow; header may be null. */
	private static String response(String header, String flow, int luw, String token, long start, long end) {
		// A null header drops the SingularityHeader field. For example, response(null,
		// "EciSynconreturn", 0, t, 1000, 2000) yields "ResponseExit FlowTopology=RemoteClient
		// FlowType=EciSynconreturn LuwToken=0 TrackingToken=t RequestReceived=1000
		// ResponseSent=2000".
		return String.format("ResponseExit %sFlowTopology=RemoteClient FlowType=%s LuwToken=%d TrackingToken=%s "
				+ "RequestReceived=%d ResponseSent=%d", header == null ? "" : "SingularityHeader=" + header + " ",
				flow, luw, token, start, end);
	}

	private static String syncCall(String header, String token) {
		// A single call outside any unit of work (LuwToken 0), timed from 1000 to 2000 ms, whose
		// token names only stakeholder Z; token ABC would give CTG103ABC11Z.
		return response(header, "EciSynconreturn", 0, trackingToken(token, "Z"), 1000, 2000);
	}

	/**
	 * Lines run in order. The header-less call, the notxdetect=true call and the HEADER call
	 * without FlowTopology send nothing. The later ExtendedModeEci call with LuwToken 0 and the
	 * last synchronous call each send a pair, and that last pair carries HEADER. Times come from
	 * milliseconds: 5123 becomes 5 s 123000 µs.
	 */
	@Test
	void syncOnReturnSendsOnePairStitchedWithTheAppDynamicsHeader() throws Exception {
		String noHeader = newToken(), noDetect = newToken(), noTopology = newToken(), single = newToken(),
				stitched = newToken();
		drive(EXIT, workingConf(),
				syncCall(null, noHeader),
				syncCall("notxdetect=true", noDetect),
				syncCall(HEADER, noTopology).replace("FlowTopology=RemoteClient ", ""),
				response(null, "ExtendedModeEci", 0, trackingToken(single, "Z"), 1000, 2000),
				response(null, "EciSynconreturn", 0, trackingToken(stitched, "Z"), 5123, 6250));
		List<TtapiEvent> events = eventsUntil(stitched, 2);

		List<TtapiEvent> pair = linked(events, stitched);
		assertPair(pair, CallerType.UIIGNORE, 5, 123000, 6, 250000);
		TtapiEvent inbound = pair.get(0);
		TtapiEvent outbound = pair.get(1);
		assertEquals(Map.of("Appdynamhdr", HEADER), inbound.getHorizontalStitch());
		assertEquals(Map.of("ApplicationName", "AGMClientExitApplication", "ComponentName", "AGMClientExitComponent",
				"TransactionName", "AGMClientExitTransaction", "ServerName", "AGMClientExitSystem"),
				inbound.getVerticalContext());
		// The outbound event links across to the gateway: horizontal caller CTG, with the call's
		// own token as link.
		assertEquals(CallerType.CTG, outbound.getHorizontalCallerType());
		assertEquals(stitched, outbound.getHorizontalLink());
		assertEquals(inbound.getVerticalContext(), outbound.getVerticalContext());

		assertEquals(2, linked(events, single).size());
		assertTrue(linked(events, noHeader).isEmpty());
		assertTrue(linked(events, noDetect).isEmpty());
		assertTrue(linked(events, noTopology).isEmpty());
	}

	/**
	 * A leftover traceparent is placed in instanaTraceData before any call. Neither the
	 * header-less call nor the next HEADER call picks it up; the marker's stitch holds only
	 * Appdynamhdr.
	 */
	@Test
	void traceHeadersOfAnEarlierRequestAreNotSentWithALaterOne() throws Exception {
		System.setProperty(ExitTestSupport.CONF_PROPERTY, workingConf().toString());
		AGMClientExit exit = (AGMClientExit) Gateway.create(EXIT);
		String untraced = newToken(), marker = newToken();
		try {
			// what saveTraceHeaders left behind after a request of an active trace
			exit.instanaTraceData.put("traceparent", "00-abc-def-01");
			Gateway.fire(exit, syncCall(null, untraced));
			Gateway.fire(exit, syncCall(HEADER, marker));
		} finally {
			Gateway.fire(exit, "ShutDown");
		}
		List<TtapiEvent> events = eventsUntil(marker, 2);
		assertTrue(linked(events, untraced).isEmpty());
		assertEquals(Map.of("Appdynamhdr", HEADER), linked(events, marker).get(0).getHorizontalStitch());
	}

	/**
	 * LUW 21 has two calls plus a commit whose RequestEntry precedes its ResponseExit. Its pair
	 * spans from the first call's start, 1200 ms (1 s 200000 µs), to the commit's end, 3900 ms (3
	 * s 900000 µs). LUW 22 has a header-less call and a rollback without RequestEntry, and it
	 * sends nothing.
	 */
	@Test
	void unitOfWorkSendsOnePairAtTheResponseOfItsRecordedCommit() throws Exception {
		String committed = newToken(), unrecorded = newToken();
		drive(EXIT, workingConf(),
				response(HEADER, "ExtendedModeEci", 21, trackingToken(committed, "Z"), 1200, 1500),
				response(null, "ExtendedModeEci", 22, trackingToken(unrecorded, "Z"), 1300, 1400),
				response(null, "ExtendedModeEci", 21, trackingToken(committed, "Z"), 2000, 2700),
				"RequestEntry FlowTopology=RemoteClient FlowType=ExtendedModeCommit LuwToken=21 CtgCorrelator=5",
				"ResponseExit FlowTopology=RemoteClient FlowType=ExtendedModeRollback LuwToken=22 CtgCorrelator=6 "
						+ "RequestReceived=3000 ResponseSent=3100",
				"ResponseExit FlowTopology=RemoteClient FlowType=ExtendedModeCommit LuwToken=21 CtgCorrelator=5 "
						+ "RequestReceived=3000 ResponseSent=3900");
		List<TtapiEvent> events = eventsUntil(committed, 2);

		List<TtapiEvent> pair = linked(events, committed);
		assertPair(pair, CallerType.UIIGNORE, 1, 200000, 3, 900000);
		assertEquals(Map.of("Appdynamhdr", HEADER), pair.get(0).getHorizontalStitch());
		assertEquals(committed, pair.get(1).getHorizontalLink());
		assertTrue(linked(events, unrecorded).isEmpty());
	}

	/**
	 * Builds an SSL conf for port 9093 with both stores, plus one folder missing each store. Each
	 * password is then cleared for one run and restored. Only overSsl, with every setting present,
	 * sends a pair. The plain runs without a location, a file, bootstrap.servers or a reachable
	 * broker send nothing.
	 */
	@Test
	void startUpConnectsOverSslAndAnyMissingSettingLeavesTheExitInert() throws Exception {
		Path conf = workingConf();
		// Files.write without options truncates the file, leaving only the SSL bootstrap line.
		Files.write(conf.resolve("agmconfig.properties"), List.of("bootstrap.servers=localhost:9093"));
		Files.copy(BROKER_SSL.resolve("client.keystore.jks"), conf.resolve("zos.keystore.jks"));
		Files.copy(BROKER_SSL.resolve("client.truststore.jks"), conf.resolve("zos.truststore.jks"));
		Path noKeystore = Files.createTempDirectory("agmconf");
		Files.copy(conf.resolve("agmconfig.properties"), noKeystore.resolve("agmconfig.properties"));
		Files.copy(conf.resolve("zos.truststore.jks"), noKeystore.resolve("zos.truststore.jks"));
		Path noTruststore = Files.createTempDirectory("agmconf");
		Files.copy(conf.resolve("agmconfig.properties"), noTruststore.resolve("agmconfig.properties"));
		Files.copy(conf.resolve("zos.keystore.jks"), noTruststore.resolve("zos.keystore.jks"));
		for (String property : SSL_PROPERTIES) {
			System.setProperty(property, property.endsWith("auth") ? "on" : STORE_PASSWORD);
		}

		String noKeystoreFile = newToken(), noTruststoreFile = newToken();
		drive(EXIT, noKeystore, syncCall(HEADER, noKeystoreFile));
		drive(EXIT, noTruststore, syncCall(HEADER, noTruststoreFile));
		String[] missingPassword = new String[3];
		for (int i = 0; i < 3; i++) {
			String property = SSL_PROPERTIES[i + 2];
			System.clearProperty(property);
			missingPassword[i] = newToken();
			drive(EXIT, conf, syncCall(HEADER, missingPassword[i]));
			System.setProperty(property, STORE_PASSWORD);
		}
		String overSsl = newToken();
		drive(EXIT, conf, syncCall(HEADER, overSsl));
		// Cleared here so the following plain runs do not attempt SSL.
		clearSslSettings();

		String noLocation = newToken(), noFile = newToken(), noServers = newToken(), noBroker = newToken();
		drive(EXIT, null, syncCall(HEADER, noLocation));
		drive(EXIT, Files.createTempDirectory("empty"), syncCall(HEADER, noFile));
		drive(EXIT, confDir("agm.ctg.client.logging.level=info"), syncCall(HEADER, noServers));
		drive(EXIT, confDir("bootstrap.servers=localhost:1"), syncCall(HEADER, noBroker));

		String marker = newToken();
		drive(EXIT, workingConf(), syncCall(HEADER, marker));
		List<TtapiEvent> events = eventsUntil(marker, 2);
		assertEquals(2, linked(events, overSsl).size());
		for (String inert : new String[] { noKeystoreFile, noTruststoreFile, missingPassword[0], missingPassword[1],
				missingPassword[2], noLocation, noFile, noServers, noBroker }) {
			assertTrue(linked(events, inert).isEmpty(), inert);
		}
	}

	/**
	 * With logging.dynamic=true the file is reread while the exit runs. The test rewrites the
	 * level to error and polls every 100 ms, up to 300 times, before asserting. The call fired
	 * just before ShutDown must still arrive as a pair.
	 */
	@Test
	void dynamicLoggingAppliesAChangedLevelAndShutDownSendsWhatIsQueued() throws Exception {
		Path conf = workingConf("agm.ctg.client.logging.dynamic=true");
		System.setProperty(ExitTestSupport.CONF_PROPERTY, conf.toString());
		RequestExit exit = Gateway.create(EXIT);
		String queued = newToken();
		try {
			Files.write(conf.resolve("agmconfig.properties"), List.of("bootstrap.servers=" + ExitTestSupport.BROKER,
					"agm.ctg.client.logging.dynamic=true", "agm.ctg.client.logging.level=error"));
			for (int wait = 0; wait < 300 && LogManager.getRootLogger().getLevel() != Level.ERROR; wait++) {
				Thread.sleep(100);
			}
			assertEquals(Level.ERROR, LogManager.getRootLogger().getLevel());
			Gateway.fire(exit, syncCall(HEADER, queued));
		} finally {
			Gateway.fire(exit, "ShutDown");
		}
		assertEquals(2, linked(eventsUntil(queued, 2), queued).size());
	}
}
