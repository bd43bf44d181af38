/*
 * Checks tracking-token parsing and the text layout of an event's debug dump.
 */
package com.ibm.zapm.ctg.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.zapm.utility.data.CallerType;
import com.ibm.zapm.utility.data.EventType;
import com.ibm.zapm.utility.data.TtapiEvent;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ExitHelperTest {

	@Test
	void trackingTokenWithSeveralStakeholdersIsParsed() {
		// After CTG the string reads version 1, length 05, token ABCDE, stakeholder count 2 and
		// length 3. XYZQRS therefore splits into XYZ and QRS.
		ExitHelper.TrackingToken token = ExitHelper.checkTrackingToken("CTG105ABCDE23XYZQRS");
		assertEquals(1, token.version);
		assertEquals(5, token.tokenLength);
		assertEquals("ABCDE", token.token);
		assertEquals(Set.of("XYZ", "QRS"), token.stakeHolders);
	}

	@Test
	void tokenOfAnotherProductOrMalformedGivesNull() {
		// A prefix other than CTG, or a non-digit where the two-digit length should be, yields
		// null.
		assertNull(ExitHelper.checkTrackingToken("IMS105ABCDE11Z"));
		assertNull(ExitHelper.checkTrackingToken("CTG1X5ABCDE11Z"));
	}

	@Test
	void eventDebugWritesTheTimeAndOnlyTheSectionsTheEventHas() {
		TtapiEvent event = new TtapiEvent(EventType.STARTED_INBOUND);
		event.setTimestamp(5, 123000);
		event.setVerticalCallerType(CallerType.CTG);
		event.setVerticalLink("TOKEN001".getBytes());
		event.addToVerticalContext("ComponentName", "CTG");

		// The timestamp of 5 s 123000 µs is written as 5.123. Horizontal lines appear only once a
		// horizontal link is set.
		String debug = ExitHelper.getEventDebug(event, "Event at %s");

		assertEquals("Event at 5.123\nVertical Link (CTG) : TOKEN001\nVertical Context List:\nComponentName : CTG\n", debug);
		assertFalse(debug.contains("Horizontal"));

		event.setHorizontalCallerType(CallerType.CTG);
		event.setHorizontalLink("TOKEN001".getBytes());
		assertTrue(ExitHelper.getEventDebug(event, "Event at %s").contains("Horizontal Link (CTG) : TOKEN001\n"));
	}
}
