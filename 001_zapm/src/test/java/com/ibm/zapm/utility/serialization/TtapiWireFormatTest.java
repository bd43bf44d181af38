/*
 * Tests that TtapiSerializer and TtapiDeserializer carry a TtapiEvent through a byte array and
 * back unchanged. fullEvent builds an event with both the horizontal and vertical sides filled;
 * most tests serialize it, decode the bytes and compare. Other tests check that altered bytes
 * decode to null, that the serializer throws for an event missing its vertical caller type or
 * link, and that bytes saved to a file load back equal.
 */
package com.ibm.zapm.utility.serialization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.zapm.utility.data.CallerType;
import com.ibm.zapm.utility.data.EventType;
import com.ibm.zapm.utility.data.TtapiEvent;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TtapiWireFormatTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own serializer
	 * and deserializer.
	 */
	private final TtapiSerializer<byte[]> serializer = new TtapiSerializer<>();
	private final TtapiDeserializer<byte[]> deserializer = new TtapiDeserializer<>();

	/**
	 * Every horizontal and vertical field is set, so an equality check after decoding covers all
	 * of them; the version byte is the only part that varies.
	 */
	private static TtapiEvent fullEvent(byte version) {
		TtapiEvent event = new TtapiEvent(EventType.OUTBOUND_FINISHED);
		event.setMsgVersion(version);
		event.setTimestamp(1765900000L, 250000);
		event.setInstanceId("instance-1".getBytes());
		event.setHorizontalCallerType(CallerType.CICS);
		event.setHorizontalLink("HLINK001".getBytes());
		event.addToHorizontalStitch("Appdynamhdr", "appId=7");
		event.addToHorizontalContext("RootMQGetCount", "3");
		event.setVerticalCallerType(CallerType.CTG);
		event.setVerticalLink("VLINK001".getBytes());
		event.addToVerticalContext("ApplicationName", "APPL1");
		event.addToVerticalContext("TransactionName", "PAYROLL");
		return event;
	}

	@Test
	void serializedEventsOfBothVersionsDeserializeToEqualEvents() {
		for (byte version : new byte[] { 0, 1 }) {
			TtapiEvent event = fullEvent(version);
			TtapiEvent decoded = deserializer.deserializeBytes(serializer.getSerializedBytes(event));
			assertEquals(event, decoded);
			// Equality alone is not relied on to show the version survived; it is checked on its
			// own.
			assertEquals(version, decoded.getMsgVersion());
		}
	}

	@Test
	void aContextValueOfSeveralBytesACharAndAGpsLinkWhoseKeyWasBuiltRoundTrip() {
		TtapiEvent event = fullEvent((byte) 1);
		// what the default charset makes of it: several bytes for ü where the charset can code it
		String city = new String("Zürich".getBytes());
		event.addToVerticalContext("City", city);
		event.setHorizontalCallerType(CallerType.GPS);
		// The key is built before serializing, and the link must still read HLINK001 afterwards,
		// both on the event and once decoded.
		event.getHorizontalKey();
		assertEquals("HLINK001", event.getHorizontalLink());

		TtapiEvent decoded = deserializer.deserializeBytes(serializer.getSerializedBytes(event));
		assertEquals(city, decoded.getVerticalContext().get("City"));
		assertEquals("HLINK001", decoded.getHorizontalLink());
		assertEquals(event, decoded);
	}

	@Test
	void malformedBytesDeserializeToNull() {
		byte[] bytes = serializer.getSerializedBytes(fullEvent((byte) 1));

		byte[] wrongType = bytes.clone();
		// Only the first byte is changed, to 2; the rest of the bytes are valid.
		wrongType[0] = 2;
		assertNull(deserializer.deserializeBytes(wrongType));

		// A single trailing byte past the end must also make decoding fail.
		assertNull(deserializer.deserializeBytes(Arrays.copyOf(bytes, bytes.length + 1)));

		int cut = bytes.length - 10;
		byte[] truncated = Arrays.copyOf(bytes, cut);
		// The cut-down length minus 4 is written big-endian into bytes 2 and 3; for a 100-byte
		// array, cut is 90 and those bytes become 0 and 86, so that count agrees with the shorter
		// array, yet null is still expected.
		truncated[2] = (byte) ((cut - 4) >> 8);
		truncated[3] = (byte) (cut - 4);
		assertNull(deserializer.deserializeBytes(truncated));
	}

	@Test
	void serializerRefusesAnEventWithoutVerticalCallerTypeOrLink() {
		// A vertical link is set but no vertical caller type.
		TtapiEvent noCallerType = new TtapiEvent(EventType.STARTED_INBOUND);
		noCallerType.setVerticalLink("VLINK001".getBytes());
		assertThrows(IllegalArgumentException.class, () -> serializer.getSerializedBytes(noCallerType));

		TtapiEvent noLink = new TtapiEvent(EventType.STARTED_INBOUND);
		noLink.setVerticalCallerType(CallerType.CTG);
		assertThrows(IllegalArgumentException.class, () -> serializer.getSerializedBytes(noLink));
	}

	@Test
	void bytesSavedToDiskLoadBack(@TempDir Path dir) {
		// JUnit deletes the temporary directory after the test.
		byte[] bytes = serializer.getSerializedBytes(fullEvent((byte) 0));
		String file = dir.resolve("event.bin").toString();
		deserializer.saveBytesToDisk(bytes, file);
		assertArrayEquals(bytes, deserializer.loadBytesFromDisk(file));
	}
}
