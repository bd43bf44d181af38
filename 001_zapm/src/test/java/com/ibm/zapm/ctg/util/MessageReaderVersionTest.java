/*
 * Checks that message AGMG0045I fills in minimum-dg-version from distribution.properties on the
 * classpath.
 */
package com.ibm.zapm.ctg.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class MessageReaderVersionTest {

	@Test
	void versionMessageIsFormattedWithTheMinimumVersion() throws Exception {
		Properties distribution = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/distribution.properties")) {
			distribution.load(in);
		}
		assertEquals("AGMG0045I AGMClientExit requires data gateway version "
				+ distribution.getProperty("minimum-dg-version") + " or later",
				MessageReader.getMessage("AGMG0045I"));
	}
}
