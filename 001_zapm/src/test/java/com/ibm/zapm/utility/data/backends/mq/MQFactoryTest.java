/*
 * Turns one WMQ statistics group, given as a string map, into MQ objects and expands them into
 * per-put and per-queue maps. MQFactory.inspect decides whether a group qualifies.
 * MQFactory.create returns an outbound form only when a usable MQSpanId is present, plus a
 * terminating form. The tests also pin the averaged elapsed-time format and the QueueStat syntax
 * check.
 */
package com.ibm.zapm.utility.data.backends.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MQFactoryTest {

	/** A WMQ group with two puts to queue 1 and one unsent put counted for queue 2. */
	private static Map<String, String> wmqGroup() {
		// QueueStat holds triples of queue name and two counts, and PutStat holds one entry per
		// put. TripsCount and ElapsedTime feed the averaged elapsed time each expanded map
		// carries.
		return new HashMap<>(Map.of("ComponentName", "WMQ", "ApplicationName", "QM1", "QueueStat", "Q1 4 2 Q2 0 1",
				"PutStat", "1 1", "MQSpanId", "ABCDEFGHIJKL0000", "ElapsedTime", "00000010500000", "TripsCount", "0:3"));
	}

	@Test
	void inspectAcceptsOnlyWmqGroupsWithQueueAndPutStats() {
		assertTrue(MQFactory.inspect(wmqGroup()));
		Map<String, String> db2 = wmqGroup();
		db2.put("ComponentName", "DB2");
		assertFalse(MQFactory.inspect(db2));
		Map<String, String> noPutStat = wmqGroup();
		noPutStat.remove("PutStat");
		assertFalse(MQFactory.inspect(noPutStat));
	}

	@Test
	void aGroupExpandsIntoOutboundPutsAndTerminatingQueues() {
		List<MQ> mqs = MQFactory.create("G1", wmqGroup());
		// The first MQ is the outbound form and the second the terminating form, in that order.
		assertEquals(2, mqs.size());

		Map<String, HashMap<String, String>> outbound = mqs.get(0).expand();
		// Outbound maps are keyed by the group id followed by the put index. Each map gets its own
		// MQSpanId, derived from the group's span id with a different tail.
		assertEquals(List.of("G10", "G11"), outbound.keySet().stream().sorted().toList());
		assertEquals("ABCDEFGHIJKL1101", outbound.get("G10").get("MQSpanId"));
		assertEquals("ABCDEFGHIJKL1102", outbound.get("G11").get("MQSpanId"));
		assertEquals("Q1", outbound.get("G11").get("QueueName"));
		assertEquals("4", outbound.get("G11").get("GetCount"));
		assertEquals("01", outbound.get("G11").get("PutCount"));
		assertEquals("00000000500000", outbound.get("G10").get("ElapsedTime"));

		Map<String, HashMap<String, String>> terminating = mqs.get(1).expand();
		// The terminating map is keyed by group id, colon and queue name; only Q2 appears, and it
		// carries no span id.
		assertEquals(List.of("G1:Q2"), List.copyOf(terminating.keySet()));
		assertEquals("1", terminating.get("G1:Q2").get("PutCount"));
		assertFalse(terminating.get("G1:Q2").containsKey("MQSpanId"));
		assertEquals("00000000500000", terminating.get("G1:Q2").get("ElapsedTime"));
	}

	@Test
	void withoutASpanIdOnlyTheTerminatingFormIsMade() {
		// Both a missing span id and a 10-character one fall back to the terminating form alone.
		Map<String, String> group = wmqGroup();
		group.remove("MQSpanId");
		List<MQ> mqs = MQFactory.create("G1", group);
		assertEquals(1, mqs.size());
		assertTrue(mqs.get(0) instanceof TerminatingMQ);

		group.put("MQSpanId", "ABCDEFGHIJ");
		mqs = MQFactory.create("G1", group);
		assertEquals(1, mqs.size());
		assertTrue(mqs.get(0) instanceof TerminatingMQ);
	}

	@Test
	void averagedElapsedTimeAndQueueStatFormat() {
		// The average comes back as a 14-digit zero-padded string, the same width as ElapsedTime.
		assertEquals("00000000333333", MQFactory.avgElapsedTimeFromTripsCountElapsedTime("5:3", "00000010000000"));
		// A queue stat must split into whole groups of three tokens, so a trailing name without
		// counts, or an empty string, fails the check.
		assertTrue(MQFactory.checkQueueStat("A 5 2 B 0 1"));
		assertFalse(MQFactory.checkQueueStat("A 5 2 B"));
		assertFalse(MQFactory.checkQueueStat(""));
		// A malformed QueueStat makes create return an empty list instead of throwing.
		assertTrue(MQFactory.create("G1", Map.of("ComponentName", "WMQ", "QueueStat", "A 5", "PutStat", "1",
				"MQSpanId", "ABCDEFGHIJKL0000", "ElapsedTime", "00000010000000", "TripsCount", "0:1")).isEmpty());
	}
}
