/*
 * Checks how a span is assembled from an inbound and an outbound event. The vertical context
 * supplies names, times and group, and horizontal stitch keys choose the vendor type. Keys of the
 * horizontal context of the form "Kind?Name" become backends, and several context values yield
 * parent and child link keys of types D, A, M and L. Helpers build a standard event pair at 10 s
 * and 12.5 s that each test extends. The file also covers zero-length response spans and JSON and
 * FST round trips of stored span fixtures.
 */
package com.ibm.zapm.utility.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.zapm.utility.data.backends.mq.MQFactory;
import com.ibm.zapm.utility.db2.Db2TestConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.nustaq.serialization.simpleapi.DefaultCoder;

class TtapiSpanTest {

	private static final ObjectMapper JSON = new ObjectMapper();

	/** A CICS inbound event at 10 s with the usual context. */
	static TtapiEvent start(CallerType type) {
		TtapiEvent start = new TtapiEvent(EventType.STARTED_INBOUND);
		start.setTimestamp(10, 0);
		start.setVerticalCallerType(type);
		start.setVerticalLink("VLINK".getBytes());
		start.addToVerticalContext("ApplicationName", "APP");
		start.addToVerticalContext("ComponentName", "CICS");
		start.addToVerticalContext("ServerName", "PLEX1/SYS1");
		start.addToVerticalContext("TransactionName", "TRN1");
		return start;
	}

	/** The matching outbound event at 12.5 s. */
	static TtapiEvent finish(CallerType type) {
		TtapiEvent finish = new TtapiEvent(EventType.OUTBOUND_FINISHED);
		finish.setTimestamp(12, 500000);
		finish.setVerticalCallerType(type);
		finish.setVerticalLink("VLINK".getBytes());
		return finish;
	}

	/**
	 * Gives the event a horizontal link of caller type CTG. The type's byte then appears inside
	 * L-type keys.
	 */
	static TtapiEvent withHorizontalLink(TtapiEvent event, String link) {
		event.setHorizontalCallerType(CallerType.CTG);
		event.setHorizontalLink(link.getBytes());
		return event;
	}

	@Test
	void namesAndGroupComeFromTheContextAndTheDefaultGroupIsDropped() {
		TtapiEvent start = start(CallerType.CICS);
		start.addToVerticalContext("GroupName", " DEFLTGRP ");
		TtapiSpan span = new TtapiSpan(finish(CallerType.CICS), start);
		assertEquals("APP", span.getApplicationName());
		assertEquals("CICS", span.getComponentName());
		assertEquals("PLEX1/SYS1", span.getSystemName());
		assertEquals("TRN1", span.getTransactionName());
		assertEquals("SYS1", span.getLpar());
		assertEquals("PLEX1", span.getSysplex());
		assertEquals(10000000L, span.getStartTime());
		assertEquals(12500000L, span.getFinishTime());
		assertNull(span.getGroupName());
		assertFalse(span.toJson().contains("\"g\""));

		start.addToVerticalContext("GroupName", "GRP1");
		assertEquals("GRP1", new TtapiSpan(start, finish(CallerType.CICS)).getGroupName());
	}

	@Test
	void vendorHeadersMakeATreeRootWithoutParentLink() {
		TtapiEvent appd = withHorizontalLink(start(CallerType.CICS), "HLINK");
		appd.addToHorizontalStitch("Appdynamhdr", "appId=7*ctrlguid=42");
		TtapiSpan appdSpan = new TtapiSpan(appd, finish(CallerType.CICS));
		assertEquals(TtapiSpan.VendorType.A, appdSpan.getVendorType());
		assertEquals("appId=7*ctrlguid=42", appdSpan.getAppDynHdr());
		assertTrue(appdSpan.isTreeRoot());
		assertNull(appdSpan.getParentLinkKey());

		TtapiEvent sysplex = start(CallerType.CICS);
		sysplex.addToHorizontalStitch("Appdynamhdr", "sysplex:PLEX1,applname:APP,datetime:1,tranid:T1,uowid:ABCD0001");
		TtapiSpan mqLinked = new TtapiSpan(sysplex, finish(CallerType.CICS));
		assertEquals(TtapiSpan.VendorType.N, mqLinked.getVendorType());
		assertNull(mqLinked.getAppDynHdr());
		assertEquals(MissingKey.KeyType.M, mqLinked.getParentLinkKey().getKeyType());
		assertEquals("sysplex:PLEX1-applname:APP-datetime:1-tranid:T1-uowid:ABCD",
				new String(mqLinked.getParentLinkKey().getKey()));
		assertTrue(mqLinked.isTreeRoot());
		TtapiEvent spaced = start(CallerType.CICS);
		spaced.addToHorizontalStitch("Appdynamhdr", "sysplex:PLEX1,applname:APP,datetime:1,tranid:T1, uowid:ABCD0001 ");
		assertArrayEquals(mqLinked.getParentLinkKey().getKey(),
				new TtapiSpan(spaced, finish(CallerType.CICS)).getParentLinkKey().getKey());

		TtapiEvent traceparent = start(CallerType.CTG);
		traceparent.addToHorizontalStitch("traceparent", "00-abc-def-01");
		TtapiSpan instana = new TtapiSpan(traceparent, finish(CallerType.CTG));
		assertEquals(TtapiSpan.VendorType.I, instana.getVendorType());
		assertEquals(Map.of("traceparent", "00-abc-def-01"), instana.getInstanaHdrs());

		TtapiEvent xInstana = start(CallerType.CTG);
		xInstana.addToHorizontalStitch("X-INSTANA-T", "t1");
		xInstana.addToHorizontalStitch("X-INSTANA-S", "s1");
		xInstana.addToHorizontalStitch("X-INSTANA-L", "1");
		assertEquals(TtapiSpan.VendorType.I, new TtapiSpan(xInstana, finish(CallerType.CTG)).getVendorType());

		TtapiEvent partial = start(CallerType.CTG);
		partial.addToHorizontalStitch("X-INSTANA-T", "t1");
		assertEquals(TtapiSpan.VendorType.N, new TtapiSpan(partial, finish(CallerType.CTG)).getVendorType());
	}

	@Test
	void backendsComeFromStatsCallsAndMqGroups() {
		TtapiEvent finish = finish(CallerType.CICS);
		finish.addToHorizontalContext("DB2Stats?DB2A", "00000010500000" + "0000003");
		finish.addToHorizontalContext("DB2Call00001?DB2A", "0000001" + "0000002" + "0".repeat(14) + "0000000007" + "SELECT".repeat(4));
		finish.addToHorizontalContext("IMSDBStats?IMSA", "00000000000100" + "0000001");
		finish.addToHorizontalContext("ReplyToQName?REPLY", "REPLYQ");
		finish.addToHorizontalContext("ApplicationName?WMQG", "QM1");
		finish.addToHorizontalContext("ComponentName?WMQG", "WMQ");
		finish.addToHorizontalContext("TransactionName?WMQG", "TRN1");
		finish.addToHorizontalContext("ServerName?WMQG", "SYS1");
		finish.addToHorizontalContext("QueueStat?WMQG", "Q1 0 2 Q2 0 1");
		finish.addToHorizontalContext("PutStat?WMQG", "1 1");
		finish.addToHorizontalContext("MQSpanId?WMQG", "ABCDEFGHIJKL0000");
		finish.addToHorizontalContext("ElapsedTime?WMQG", "00000010500000");
		finish.addToHorizontalContext("TripsCount?WMQG", "0:3");
		finish.addToHorizontalContext("ApplicationName?NOPUT", "QM2");
		finish.addToHorizontalContext("ComponentName?NOPUT", "WMQ");
		finish.addToHorizontalContext("TransactionName?NOPUT", "TRN1");
		finish.addToHorizontalContext("ServerName?NOPUT", "SYS1");
		finish.addToHorizontalContext("TripsCount?NOPUT", "0:0");
		TtapiEvent start = start(CallerType.CICS);
		start.addToVerticalContext("TransactionId", "77");
		start.addToVerticalContext("uowidchar", "UOW12345ABCD");
		TtapiSpan span = new TtapiSpan(start, finish);

		Map<String, List<Backend>> byComponent = span.getBackends().stream()
				.collect(Collectors.groupingBy(Backend::getComponentName));
		Backend db2 = byComponent.get("DB2").get(0);
		assertEquals("DB2A", db2.getApplicationName());
		assertEquals("TRN1", db2.getTransactionName());
		assertEquals("PLEX1/SYS1", db2.getSystemName());
		assertEquals(1500000L, db2.getElapsedTime());
		assertEquals("0000003", db2.getDataCollectorInfo().get("Call Count"));
		assertEquals("Statement #: 0000000007  Statement type: " + "SELECT".repeat(4)
				+ "  Elapsed time: 0000001seconds 0000002microseconds", db2.getDataCollectorInfo().get("Call00001"));
		assertEquals(100L, byComponent.get("IMSDB").get(0).getElapsedTime());
		assertEquals("REPLYQ:REPLY", byComponent.get("MQ").get(0).getApplicationName());

		List<Backend> wmq = byComponent.get("WMQ");
		assertEquals(3, wmq.size());
		assertEquals(2, wmq.stream().filter(MQFactory::isBackendOutboundMq).count());
		assertEquals(1, wmq.stream().filter(MQFactory::isBackendTerminatingMq).count());
		assertTrue(wmq.stream().noneMatch(b -> "QM2".equals(b.getApplicationName())));
	}

	@Test
	void ctgUnitOfWorkListsBecomeNumberedCalls() {
		TtapiEvent finish = finish(CallerType.CTG);
		finish.addToVerticalContext("uowProgramNames", "P1?P2?");
		finish.addToVerticalContext("uowElapsedTimes", "300?700?");
		finish.addToVerticalContext("uowCtgReturns", "0?0?");
		finish.addToVerticalContext("uowCicsReturns", "4??");
		Map<String, String> info = new TtapiSpan(start(CallerType.CTG), finish).getDataCollectorInfo();
		assertEquals("Program: P1, Elapsed Time: 300 ms, CTG Return code: 0, CICS Return code: 4", info.get("Call 00001"));
		assertEquals("Program: P2, Elapsed Time: 700 ms, CTG Return code: 0, CICS Return code: N/A", info.get("Call 00002"));
		assertEquals("TRN1", info.get("Transaction Name"));
	}

	@Test
	void parentLinkFollowsItsPrecedence() {
		TtapiEvent dtp = withHorizontalLink(start(CallerType.CICS), "HLINK");
		dtp.addToHorizontalStitch("InboundFilter", "DTPIN");
		dtp.addToVerticalContext("PreviousTaskNum", "42");
		TtapiSpan dtpSpan = new TtapiSpan(dtp, finish(CallerType.CICS));
		assertEquals(MissingKey.KeyType.D, dtpSpan.getParentLinkKey().getKeyType());
		assertEquals("DTPIN", new String(dtpSpan.getParentLinkKey().getKey()));
		assertFalse(dtpSpan.isTreeRoot());

		TtapiEvent async = withHorizontalLink(start(CallerType.CICS), "HLINK");
		async.addToVerticalContext("PreviousTaskNum", "42");
		TtapiSpan asyncSpan = new TtapiSpan(async, finish(CallerType.CICS));
		assertEquals(MissingKey.KeyType.A, asyncSpan.getParentLinkKey().getKeyType());
		assertEquals("0000000042APPPLEX1/SYS1", new String(asyncSpan.getParentLinkKey().getKey()));
		assertTrue(asyncSpan.isTreeRoot());

		TtapiEvent mirror = withHorizontalLink(start(CallerType.CICS), "HLINK");
		mirror.addToVerticalContext("PreviousTaskNum", "0");
		TtapiEvent finish = finish(CallerType.CICS);
		finish.addToHorizontalContext("RootMQGetCount", "300");
		TtapiSpan linked = new TtapiSpan(mirror, finish);
		assertEquals(MissingKey.KeyType.L, linked.getParentLinkKey().getKeyType());
		assertArrayEquals(new byte[] { 'H', 'L', 'I', 'N', 'K', (byte) CallerType.CTG.getType(), 0x01, 0x2C },
				linked.getParentLinkKey().getKey());
		assertFalse(linked.isTreeRoot());
	}

	@Test
	void childLinksComeFromDtpTaskMqAndHorizontalLink() {
		TtapiEvent start = start(CallerType.CICS);
		start.addToVerticalContext("OutboundFilter", "DTPOUT");
		start.addToVerticalContext("TransactionId", "77");
		start.addToVerticalContext("uowidchar", "UOW12345ABCD");
		TtapiEvent finish = withHorizontalLink(finish(CallerType.CICS), "CHILD");
		finish.addToHorizontalContext("ComponentName?G1", "WMQ");
		List<MissingKey> children = new TtapiSpan(start, finish).getChildLinkKeys();

		assertEquals(List.of(MissingKey.KeyType.D, MissingKey.KeyType.A, MissingKey.KeyType.M, MissingKey.KeyType.L),
				children.stream().map(MissingKey::getKeyType).collect(Collectors.toList()));
		assertEquals("DTPOUT", new String(children.get(0).getKey()));
		assertEquals("0000000077APPPLEX1/SYS1", new String(children.get(1).getKey()));
		assertEquals("sysplex:PLEX1-applname:APP-datetime:0000000010.000000-tranid:77-uowid:UOW12345",
				new String(children.get(2).getKey()));
		assertArrayEquals(new byte[] { 'C', 'H', 'I', 'L', 'D', (byte) CallerType.CTG.getType(), 0, 0 },
				children.get(3).getKey());

		TtapiEvent longTaskId = start(CallerType.CICS);
		longTaskId.addToVerticalContext("TransactionId", "1234567890");
		assertEquals("1234567890APPPLEX1/SYS1", new String(longTaskId.getTaskKey()));
		assertEquals("1234567890APPPLEX1/SYS1",
				new String(new TtapiSpan(longTaskId, finish(CallerType.CICS)).getChildLinkKeys().get(0).getKey()));
	}

	@Test
	void responseSpanIsZeroLengthWithTheResponseSpanId() {
		TtapiEvent inbound = start(CallerType.CTG);
		inbound.addToHorizontalStitch("traceparent", "00-abc-def-01");
		TtapiSpan response = new TtapiSpan(inbound, "SPAN1");
		assertEquals(response.getStartTime(), response.getFinishTime());
		assertEquals(Map.of("traceparent", "00-abc-def-01", "RESPONSE_SPAN_ID", "SPAN1"), response.getInstanaHdrs());
		assertTrue(response.getBackends().isEmpty());
		assertNull(response.getParentLinkKey());
		assertTrue(response.getChildLinkKeys().isEmpty());

		TtapiEvent partial = start(CallerType.CTG);
		partial.addToHorizontalStitch("X-INSTANA-T", "t1");
		TtapiSpan noVendor = new TtapiSpan(partial, "SPAN2");
		assertEquals(TtapiSpan.VendorType.N, noVendor.getVendorType());
		assertNull(noVendor.getInstanaHdrs());
	}

	@Test
	void fixtureSpansRoundTripThroughJsonAndFst() throws Exception {
		DefaultCoder writer = TtapiSpan.generateFst();
		DefaultCoder reader = TtapiSpan.generateFst();
		int spans = 0;
		for (Field field : Db2TestConfig.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getName().endsWith("_TXN")) {
				String json = (String) field.get(null);
				TtapiSpan span = TtapiSpan.tryConvertFromString(json);
				assertNotNull(span, field.getName());
				assertEquals(JSON.readTree(json), JSON.readTree(span.toJson()), field.getName());
				assertEquals(JSON.readTree(json),
						JSON.readTree(TtapiSpan.tryConvertFromBytes(span.toBytes(writer), reader).toJson()), field.getName());
				spans++;
			}
		}
		// At least three fixtures must be found so that the loop cannot pass empty; truncated JSON
		// yields null.
		assertTrue(spans >= 3);
		assertNull(TtapiSpan.tryConvertFromString("{\"a\":"));
	}
}
