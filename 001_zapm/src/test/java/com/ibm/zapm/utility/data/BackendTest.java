/*
 * Checks that a backend is built from a plain key-value map, including elapsed-time parsing and
 * the JSON form of MissingKey.
 */
package com.ibm.zapm.utility.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BackendTest {

	private static Map<String, String> names() {
		return new HashMap<>(Map.of("ApplicationName", "DB2A", "ComponentName", "DB2", "ServerName", "SYS1",
				"TransactionName", "TRN1"));
	}

	@Test
	void plainMapIsLiftedThroughTheDataCollectorMapping() {
		Map<String, String> map = names();
		// Fourteen digits: seven of seconds and seven of microseconds, so 0000001 and 0500000 give
		// 1500000 µs.
		map.put("ElapsedTime", "00000010500000");
		map.put("TripsCount", "0000003");
		map.put("QueueName", "Q1");
		map.put("Unmapped", "x");
		// The call layout is seconds(7), microseconds(7), 14 filler characters, statement
		// number(10) and a 24-character statement type. A shorter value such as Call00002 is
		// dropped. Names other than TransactionName and unmapped keys stay out of the info.
		map.put("Call00001", "0000001" + "0000002" + "0".repeat(14) + "0000000007" + "UPDATE".repeat(4));
		map.put("Call00002", "too short");
		Backend backend = Backend.tryCreateBackend(map, 42);

		assertEquals(42, backend.getStartTime());
		assertEquals(1500000L, backend.getElapsedTime());
		assertEquals(Map.of("Call Count", "0000003", "Queue Name", "Q1", "Transaction Name", "TRN1",
				"Call00001", "Statement #: 0000000007  Statement type: " + "UPDATE".repeat(4)
						+ "  Elapsed time: 0000001seconds 0000002microseconds"),
				backend.getDataCollectorInfo());
	}

	@Test
	void smfMapUsesTheSmfMappingAndAPlainElapsedTime() {
		Map<String, String> map = names();
		map.put("BackendType", "SmfProducer");
		// With SmfProducer the elapsed time is a plain trimmed number. Only SMF-mapped keys
		// survive, so TripsCount is dropped.
		map.put("ElapsedTime", " 1522 ");
		map.put("QWHCPLAN", "DISTSERV");
		map.put("TripsCount", "0000003");
		Backend backend = Backend.tryCreateBackend(map, 42);

		assertEquals(1522L, backend.getElapsedTime());
		assertEquals(Map.of("QWHCPLAN", "DISTSERV"), backend.getDataCollectorInfo());
	}

	@Test
	void aMissingNameGivesNoBackend() {
		for (String name : new String[] { "ApplicationName", "ComponentName", "ServerName", "TransactionName" }) {
			Map<String, String> map = names();
			map.remove(name);
			assertNull(Backend.tryCreateBackend(map, 0), name);
		}
		assertNull(Backend.tryCreateBackend(null, 0));
	}

	@Test
	void elapsedTimeIsParsedAndFormatted() {
		assertEquals(1500000L, Backend.parseElapsedTime("00000010500000", false));
		assertEquals(1000000L, Backend.parseElapsedTime("00000011000000", false));
		// Thirteen digits, or a letter anywhere, gives 0; the true flag parses a plain number.
		assertEquals(0L, Backend.parseElapsedTime("0000001050000", false));
		assertEquals(0L, Backend.parseElapsedTime("0000001A500000", false));
		assertEquals(1522L, Backend.parseElapsedTime("1522", true));
		assertEquals("00000010500000", Backend.convertElapsedTimeToStringFromUSec(1500000L));
	}

	@Test
	void missingKeyJsonLeavesOutANullKey() {
		// The no-argument key omits k and t and writes zeros for s and f.
		assertEquals("{\"k\":\"S0VZ\",\"t\":\"L\",\"s\":1,\"f\":2}",
				new MissingKey("KEY".getBytes(), MissingKey.KeyType.L, 1, 2).toJson());
		assertEquals("{\"s\":0,\"f\":0}", new MissingKey().toJson());
	}
}
