/*
 * Checks environment loading: loaders return the variable or the default, and a failed required
 * load clears a static requiredFieldsSet flag.
 */
package com.ibm.zapm.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** ZAPM_TEST_TEXT=abc and ZAPM_TEST_NUMBER=12 are set by Surefire; ZAPM_TEST_UNSET is not. */
class EnvironmentTest {

	/**
	 * The flag is static and never set back by the loaders, so each test resets it.
	 */
	@BeforeEach
	void noRequiredFieldMissedYet() {
		Environment.requiredFieldsSet = true;
	}

	@Test
	void loadsGiveTheValueOrTheDefault() {
		assertEquals("abc", Environment.loadString("ZAPM_TEST_TEXT", "dflt", Environment.IS_REQUIRED));
		assertEquals("dflt", Environment.loadString("ZAPM_TEST_UNSET", "dflt", Environment.NOT_REQUIRED));
		assertEquals(12L, Environment.loadLong("ZAPM_TEST_NUMBER", 7, Environment.IS_REQUIRED));
		assertEquals(12, Environment.loadInt("ZAPM_TEST_NUMBER", 7, Environment.IS_REQUIRED));
		assertEquals(7L, Environment.loadLong("ZAPM_TEST_UNSET", 7, Environment.NOT_REQUIRED));
		// A non-numeric value that is not required falls back to the default and leaves the flag
		// true.
		assertEquals(7, Environment.loadInt("ZAPM_TEST_TEXT", 7, Environment.NOT_REQUIRED));
		assertTrue(Environment.requiredFieldsAreSet());
	}

	@Test
	void aMissingRequiredVariableClearsTheFlagForGood() {
		assertEquals("dflt", Environment.loadString("ZAPM_TEST_UNSET", "dflt", Environment.IS_REQUIRED));
		assertFalse(Environment.requiredFieldsAreSet());
		// A later successful required load does not restore the flag.
		Environment.loadString("ZAPM_TEST_TEXT", "dflt", Environment.IS_REQUIRED);
		assertFalse(Environment.requiredFieldsAreSet());
	}

	@Test
	void aBadRequiredNumberClearsTheFlag() {
		assertEquals(7L, Environment.loadLong("ZAPM_TEST_TEXT", 7, Environment.IS_REQUIRED));
		assertFalse(Environment.requiredFieldsAreSet());
	}
}
