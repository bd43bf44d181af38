/*
 * Tests the server exit end to end with the shared helpers. Each test gives the exit a temporary
 * conf, feeds it ResponseExit lines built by request, and reads the emitted event pairs from the
 * broker. A pair is expected only for a token that names the Z stakeholder, or for a unit of work
 * that ends in commit or rollback. The tests also cover start-up failures, the log level being
 * reread from the file, and shutdown.
 */
package com.ibm.zapm.ctg.exit;

import static com.ibm.zapm.ctg.exit.ExitTestSupport.assertPair;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.confDir;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.drive;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.eventsUntil;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.linked;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.newToken;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.trackingToken;
import static com.ibm.zapm.ctg.exit.ExitTestSupport.withContext;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ctg.monitoring.RequestExit;
import com.ibm.zapm.utility.data.CallerType;
import com.ibm.zapm.utility.data.TtapiEvent;

import gateway.Gateway;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class AGMServerExitTest {

	private static final String EXIT = AGMServerExit.class.getName();

	private static Path workingConf() throws Exception {
		return confDir("bootstrap.servers=" + ExitTestSupport.BROKER, "agm.ctg.server.logging.level=info");
	}

	/** A ResponseExit line of the given flow; token may be null. */
	private static String request(String flow, int luw, String program, String token, long start, long end,
			String more) {
		// A null token drops the TrackingToken field entirely; more supplies trailing fields such
		// as CicsReturnCode.
		return String.format("ResponseExit FlowType=%s LuwToken=%d Program=%s CtgApplid=APPL1 Location=10.1.2.3 %s"
				+ "RequestReceived=%d ResponseSent=%d CtgReturnCode=0 %s", flow, luw, program,
				token == null ? "" : "TrackingToken=" + token + " ", start, end, more);
	}

	private static String syncCall(String token) {
		return request("EciSynconreturn", 0, "PROG", token, 1000, 2000, "CicsReturnCode=0");
	}

	/**
	 * Each start-up failure runs a real call with a valid token: no conf location, an empty
	 * folder, no bootstrap.servers, or broker localhost:1. A final working run then provides a
	 * marker whose arrival shows that the four earlier runs sent nothing.
	 */
	@Test
	void startUpFailuresLeaveTheExitInert() throws Exception {
		String noLocation = newToken(), noFile = newToken(), noServers = newToken(), noBroker = newToken();
		drive(EXIT, null, syncCall(trackingToken(noLocation, "Z")));
		drive(EXIT, Files.createTempDirectory("empty"), syncCall(trackingToken(noFile, "Z")));
		drive(EXIT, confDir("agm.ctg.server.logging.level=info"), syncCall(trackingToken(noServers, "Z")));
		drive(EXIT, confDir("bootstrap.servers=localhost:1"), syncCall(trackingToken(noBroker, "Z")));

		String marker = newToken();
		drive(EXIT, workingConf(), syncCall(trackingToken(marker, "Z")));
		List<TtapiEvent> events = eventsUntil(marker, 2);

		assertEquals(2, linked(events, marker).size());
		for (String inert : new String[] { noLocation, noFile, noServers, noBroker }) {
			assertTrue(linked(events, inert).isEmpty(), inert);
		}
	}

	/**
	 * Stakeholders "AZ" produce "21AZ", meaning two one-character stakeholders A and Z, so a pair
	 * is sent; "A" alone and a line without TrackingToken send nothing. The inbound context maps
	 * CtgApplid to ApplicationName, Program to TransactionName and Location to ServerName. The
	 * outbound event links to CICS with the token in IBM1047 bytes.
	 */
	@Test
	void syncOnReturnSendsOnePairForATokenWithTheZStakeholder() throws Exception {
		String ours = newToken(), others = newToken(), untokened = "NOTOKEN" + newToken();
		drive(EXIT, workingConf(),
				request("EciSynconreturn", 0, "PAYROLL", trackingToken(ours, "AZ"), 5123, 6250, "CicsReturnCode=4"),
				request("EciSynconreturn", 0, "PAYROLL", trackingToken(others, "A"), 5123, 6250, ""),
				request("EciSynconreturn", 0, untokened, null, 5123, 6250, ""));
		List<TtapiEvent> events = eventsUntil(ours, 2);

		List<TtapiEvent> pair = linked(events, ours);
		assertPair(pair, CallerType.CTG, 5, 123000, 6, 250000);
		TtapiEvent inbound = pair.get(0);
		TtapiEvent outbound = pair.get(1);
		assertEquals(CallerType.CTG, inbound.getHorizontalCallerType());
		assertEquals(ours, inbound.getHorizontalLink());
		assertEquals(Map.of("ApplicationName", "APPL1", "ComponentName", "CTG", "TransactionName", "PAYROLL",
				"ServerName", "10.1.2.3"), inbound.getVerticalContext());

		assertEquals(CallerType.CICS, outbound.getHorizontalCallerType());
		assertArrayEquals(ours.getBytes(Charset.forName("IBM1047")), outbound.getHorizontalLinkBytes());
		assertEquals("0", outbound.getVerticalContext().get("CTGReturnCode"));
		assertEquals("4", outbound.getVerticalContext().get("CICSReturnCode"));
		assertEquals("PAYROLL", outbound.getVerticalContext().get("TransactionName"));

		assertTrue(linked(events, others).isEmpty());
		assertTrue(withContext(events, "TransactionName", untokened).isEmpty());
	}

	/**
	 * LUW 11 runs P1 (1200 to 1500 ms) and P2 (2000 to 2700 ms), then commits from 3000 to 3900
	 * ms. Its pair therefore spans 1 s 200000 µs to 3 s 900000 µs. LuwToken 0 sends at once. A
	 * commit of LUW 99, which had no calls, sends nothing under its location.
	 */
	@Test
	void extendedModeSendsOnePairPerUnitOfWorkOnCommitOrRollback() throws Exception {
		String committed = newToken(), rolledBack = newToken(), single = newToken();
		String unknownLocation = "UNKNOWN" + newToken();
		drive(EXIT, workingConf(),
				request("ExtendedModeEci", 11, "P1", trackingToken(committed, "Z"), 1200, 1500, "CicsReturnCode=0"),
				request("ExtendedModeEci", 12, "R1", trackingToken(rolledBack, "Z"), 1300, 1400, "CicsReturnCode=8"),
				request("ExtendedModeEci", 11, "P2", trackingToken(committed, "Z"), 2000, 2700, ""),
				request("ExtendedModeEci", 0, "SINGLE", trackingToken(single, "Z"), 2100, 2200, ""),
				request("ExtendedModeCommit", 11, "-", null, 3000, 3900, "CicsReturnCode=0"),
				request("ExtendedModeCommit", 99, "-", null, 3000, 3900, "").replace("10.1.2.3", unknownLocation),
				request("ExtendedModeRollback", 12, "-", null, 3100, 3300, ""));
		List<TtapiEvent> events = eventsUntil(rolledBack, 2);

		List<TtapiEvent> commit = linked(events, committed);
		assertPair(commit, CallerType.CTG, 1, 200000, 3, 900000);
		Map<String, String> context = commit.get(1).getVerticalContext();
		assertEquals("ExtendedModeCommit", context.get("TransactionName"));
		// Per-call lists end each entry with "?": program names, and elapsed times of
		// 1500-1200=300 and 2700-2000=700.
		assertEquals("P1?P2?", context.get("uowProgramNames"));
		assertEquals("300?700?", context.get("uowElapsedTimes"));
		assertEquals("0?0?", context.get("uowCtgReturns"));
		// P2's line has no CicsReturnCode, so its entry is empty, giving "0??".
		assertEquals("0??", context.get("uowCicsReturns"));

		List<TtapiEvent> rollback = linked(events, rolledBack);
		assertEquals(2, rollback.size());
		assertEquals("ExtendedModeRollback", rollback.get(1).getVerticalContext().get("TransactionName"));
		assertEquals("R1?", rollback.get(1).getVerticalContext().get("uowProgramNames"));
		assertEquals("8?", rollback.get(1).getVerticalContext().get("uowCicsReturns"));

		List<TtapiEvent> atOnce = linked(events, single);
		assertEquals(2, atOnce.size());
		assertEquals("SINGLE", atOnce.get(1).getVerticalContext().get("TransactionName"));

		assertTrue(withContext(events, "ServerName", unknownLocation).isEmpty());
	}

	@Test
	void logLevelIsReReadFromTheFileWhileRunning() throws Exception {
		Path conf = workingConf();
		System.setProperty(ExitTestSupport.CONF_PROPERTY, conf.toString());
		RequestExit exit = Gateway.create(EXIT);
		try {
			Files.write(conf.resolve("agmconfig.properties"),
					List.of("bootstrap.servers=" + ExitTestSupport.BROKER, "agm.ctg.server.logging.level=warn"));
			for (int wait = 0; wait < 300 && LogManager.getRootLogger().getLevel() != Level.WARN; wait++) {
				Thread.sleep(100);
			}
			assertEquals(Level.WARN, LogManager.getRootLogger().getLevel());
		} finally {
			Gateway.fire(exit, "ShutDown");
		}
	}

	/**
	 * Diffing the thread sets around Gateway.create shows that creating the exit starts exactly
	 * two threads. ShutDown must end both of them and still send both queued calls.
	 */
	@Test
	void shutDownSendsWhatIsQueuedAndEndsBothThreads() throws Exception {
		System.setProperty(ExitTestSupport.CONF_PROPERTY, workingConf().toString());
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		RequestExit exit = Gateway.create(EXIT);
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		assertEquals(2, started.size());

		String first = newToken(), last = newToken();
		Gateway.fire(exit, syncCall(trackingToken(first, "Z")));
		Gateway.fire(exit, syncCall(trackingToken(last, "Z")));
		Gateway.fire(exit, "ShutDown");

		for (Thread thread : started) {
			assertFalse(thread.isAlive(), thread.getName());
		}
		List<TtapiEvent> events = eventsUntil(last, 2);
		assertEquals(2, linked(events, first).size());
		assertEquals(2, linked(events, last).size());
	}
}
