/*
 * Checks LogUtil's environment-driven log setup and its hex formatting. Setup is read from
 * environment variables and applied to the global log4j context, so those cases run in a child JVM
 * started through ChildJvm with main as its entry point. The child prints a level or an appender
 * count for the parent test to read from its output. The persistent-log case also reads the shared
 * log file to see whether a marker line reached it.
 */
package com.ibm.zapm.utility.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.zapm.utility.ChildJvm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.junit.jupiter.api.Test;

class LogUtilTest {

	private static final Path PERSISTENT_LOG = Path.of("/zapm/logs/persistent_logs/pod_current.log");

	/** In a child JVM: "level" applies ZAPM_LOG_LEVEL; "persistent" updates the appenders and logs args[1]. */
	public static void main(String[] args) {
		// args[0] picks the mode; any value other than "level" runs the persistent-log path, which
		// also needs args[1] as the marker to log.
		if (args[0].equals("level")) {
			LogUtil.processLogLevelEnv();
			System.out.println("level=" + LogManager.getRootLogger().getLevel());
		} else {
			LogUtil.updateLogLevelAndAppenders(Level.INFO);
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
			// Only RollingFileAppender instances on the root logger count, so console appenders do
			// not affect the printed number.
			long files = context.getConfiguration().getRootLogger().getAppenders().values().stream()
					.filter(RollingFileAppender.class::isInstance).count();
			System.out.println("fileAppenders=" + files);
			LogManager.getLogger(LogUtilTest.class).info(args[1]);
			// Shutting log4j down before the child exits flushes the marker into the log file the
			// parent then reads.
			LogManager.shutdown();
		}
	}

	private static String level(Map<String, String> env) throws Exception {
		return ChildJvm.run(LogUtilTest.class, env, "level");
	}

	@Test
	void logLevelFromTheEnvironmentIsAppliedToTheRootLogger() throws Exception {
		// The value is trimmed and matched without regard to case, so " WaRnInG " becomes WARN; an
		// unknown name or no variable leaves INFO.
		assertTrue(level(Map.of("ZAPM_LOG_LEVEL", " WaRnInG ")).contains("level=WARN"));
		assertTrue(level(Map.of("ZAPM_LOG_LEVEL", "verbose")).contains("level=INFO"));
		assertTrue(level(Map.of()).contains("level=INFO"));
	}

	@Test
	void bothPersistentLogSettingsAttachARollingFileThatLogLinesReach() throws Exception {
		String marker = "persistent-" + UUID.randomUUID();
		// With both size and archive-count variables set, one rolling file appender is attached
		// and the marker reaches the persistent log.
		String output = ChildJvm.run(LogUtilTest.class, Map.of("ZAPM_PERSISTENT_LOGS_FILE_MAX_SIZE", "10MB",
				"ZAPM_PERSISTENT_LOGS_MAX_FILES_ARCHIVED", "3"), "persistent", marker);
		assertTrue(output.contains("fileAppenders=1"), output);
		assertTrue(Files.readString(PERSISTENT_LOG).contains(marker));

		String oneSetting = "persistent-" + UUID.randomUUID();
		// Setting only the size adds no file appender, so the new marker must be absent from the
		// file.
		output = ChildJvm.run(LogUtilTest.class, Map.of("ZAPM_PERSISTENT_LOGS_FILE_MAX_SIZE", "10MB"), "persistent",
				oneSetting);
		assertTrue(output.contains("fileAppenders=0"), output);
		assertFalse(Files.readString(PERSISTENT_LOG).contains(oneSetting));
	}

	@Test
	void bytesBecomeTwoHexDigitsEach() {
		// -1 is the byte 0xFF, which the expected string shows as "FF" rather than a signed value.
		byte[] bytes = { 0x0A, -1, 0 };
		assertEquals("0AFF00", LogUtil.byteArrayToHexString(bytes));
		assertEquals("0aff00", LogUtil.byteArrayToHexString(bytes, LogUtil.HEX_STRING_USE_LOWERCASE));
		assertEquals("", LogUtil.byteArrayToHexString(null));
	}
}
