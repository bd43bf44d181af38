/*
 * Checks that MessageReader.getMessage returns the complete text for a known message ID and null
 * for an unknown one.
 */
package com.ibm.zapm.ctg.exit.test;

import com.ibm.zapm.ctg.util.MessageReader;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class MessageReaderTests {

	@Test
	public void testMessageValid() {
		String message = MessageReader.getMessage("AGMG0004E");
		// The expected text begins with the ID and keeps its %s placeholder unfilled.
		Assertions.assertTrue(message.equals("AGMG0004E AGMClientExit could not complete initialization with return code %s"));
	}

	@Test
	public void testMessageInvalid() {
		String message = MessageReader.getMessage("AGMG0000");
		// An unknown ID must yield null rather than throw.
		Assertions.assertTrue(message == null);
	}
}
