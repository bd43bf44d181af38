/*
 * Sets up log4j at startup from environment variables and turns bytes into hex strings.
 * processLogLevelEnv maps ZAPM_LOG_LEVEL to a Level and passes it to updateLogLevelAndAppenders.
 * That method reads the two persistent-log variables and asks processAppender for a rolling file
 * appender, which is built only when both are set. It attaches any such appender to the root
 * logger config, sets the level, then refreshes the live loggers.
 */
package com.ibm.zapm.utility.logging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/** Useful static methods for Logging in a Containerized environment*/
public class LogUtil {
	
	private static final Logger log = LogManager.getLogger(LogUtil.class);
	public static final boolean HEX_STRING_USE_UPPERCASE = true;
	public static final boolean HEX_STRING_USE_LOWERCASE = false;
	
	/**
	 * reads the Log level from the environment variable ZAPM_LOG_LEVEL and sets the 
	 * log4j property level for the root logger.
	 */
	public static void processLogLevelEnv() {
		String logLevelStr = System.getenv("ZAPM_LOG_LEVEL");
		// Stays INFO when the variable is unset or unrecognized.
		Level logLevel = Level.INFO;

		if (logLevelStr != null) {
			// Trimmed and matched case-insensitively, so " Warning " gives WARN.
			logLevelStr = logLevelStr.trim();
			switch (logLevelStr.toLowerCase()) {
			case "off": logLevel = Level.OFF; break;
			case "fatal": logLevel = Level.FATAL; break;
			case "error": logLevel = Level.ERROR; break;
			case "warn": case "warning": logLevel = Level.WARN; break;
			case "info": logLevel = Level.INFO; break;
			case "debug": logLevel = Level.DEBUG; break;
			case "trace": logLevel = Level.TRACE; break;
			case "all" : logLevel = Level.ALL; break;
			default:
				log.error("AGMT1121E - ZAPM_LOG_LEVEL: " + logLevelStr + " is not a recognized log level.");
				// logLevel is still INFO here; only the text is reset, so the final message
				// reports INFO rather than the bad value.
				logLevelStr = "INFO";
			}
		} else {
			log.warn("AGMT1122W - ZAPM_LOG_LEVEL is not set. Defaulting to INFO.");
		}
		
		updateLogLevelAndAppenders(logLevel);
		// Logged after the new level applies, so at WARN or stricter this line is not emitted.
		log.info("Using log level: {}", logLevelStr);
	}
	/* ****************** PUBLIC HELPER FUNCTIONS ****************** */
	
	/**
	 * 
	 * @param byteArr byte[] to be converted to hex form.
	 * @return string of hexadecimal representation of byte[] in upper case.
	 */
	public static String byteArrayToHexString(byte[] byteArr) { return byteArrayToHexString(byteArr, HEX_STRING_USE_UPPERCASE); }

	 /**
	 * 
	 * @param byteArr byte[] to be converted to hex form.
	 * @param isUpperCase prints hex string in uppercase if true
	 * @return string of hexadecimal representation of byte[] in specified case.
	 */
	public static String byteArrayToHexString(byte[] byteArr, boolean isUpperCase) {
		// Null gives "", the same as an empty array.
		if (byteArr == null) return "";
		
		// Formatter prints a negative byte as its unsigned value, so {0x0A, -1} gives "0AFF".
		String formatString = isUpperCase ? "%02X" : "%02x";
		StringBuilder sb = new StringBuilder();
		for (byte b : byteArr) {
			sb.append(String.format(formatString, b));
		}
		return sb.toString();
	}

	public static RollingFileAppender processAppender(String maxFileSize, String maxFilesArchived) {
		
		// Both limits are needed; with only one set, this logs which is missing and returns null,
		// so no file logging is added.
		if(maxFileSize != null && maxFilesArchived != null){
			return getRollingFileAppender(maxFileSize, maxFilesArchived);
		}
		else if (maxFileSize != null) {
			log.info("Max file size defined but ZAPM_PERSISTENT_LOGS_MAX_FILES_ARCHIVED is not");
		}
		else if (maxFilesArchived != null) {
			log.info("Max files archived defined but ZAPM_PERSISTENT_LOGS_FILE_MAX_SIZE is not");
		}
		return null;
	}

	public static RollingFileAppender getRollingFileAppender(String maxFileSize, String maxFilesArchived) {
		 // Writes go to pod_current.log, and on rollover older content moves to pod1.log, pod2.log
		 // and so on, up to the archive count.
		 final String file = "/zapm/logs/persistent_logs/pod_current.log";
		 final String filePattern = "/zapm/logs/persistent_logs/pod%i.log";
	   try {
  	    RollingFileAppender appender = RollingFileAppender.newBuilder()
  	    		.withFileName(file)
  	    		.setName("appender_" + file)
  	    		.withFilePattern(filePattern)
				.setLayout(PatternLayout.newBuilder().withPattern("%d [%p] %c{1} - %m%n").build())
				.withPolicy(SizeBasedTriggeringPolicy.createPolicy(maxFileSize))
				.withStrategy(DefaultRolloverStrategy.newBuilder().withMax(maxFilesArchived).build())
                .build();  
	    // Started here, before any config holds it, so it can write once attached to the root
	    // logger.
	    appender.start();
	   return appender;
	   } catch (Exception exception) {
		   // A bad size or count string lands here, and the null return makes the caller skip file
		   // logging.
		   log.error("Unable to create Appender", exception);
	   }
	   return null;
	}
		   
	public static void updateLogLevelAndAppenders(Level logLevel) {
		// Cast to the core LoggerContext, because the configuration API used below lives there.
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		Configuration config = context.getConfiguration();
		LoggerConfig loggerConfig = config.getLoggerConfig(LogManager.ROOT_LOGGER_NAME);
		String persistentLogsFileMaxSize = System.getenv("ZAPM_PERSISTENT_LOGS_FILE_MAX_SIZE");
		String persistentLogsMaxFilesArchived = System.getenv("ZAPM_PERSISTENT_LOGS_MAX_FILES_ARCHIVED");
		RollingFileAppender appender = processAppender(persistentLogsFileMaxSize, persistentLogsMaxFilesArchived);
		
		if (appender != null) {
			config.addAppender(appender);
			// Attached at logLevel with no filter, so the file receives the same events as the
			// root level.
			loggerConfig.addAppender(appender, logLevel, null);
			log.info("Running Persitant Logs with MAX_FILE_SIZE={} and MAX_FILES_ARCHIVED={}", persistentLogsFileMaxSize, persistentLogsMaxFilesArchived);
		}
		loggerConfig.setLevel(logLevel);
		config.addLogger(LogManager.ROOT_LOGGER_NAME, loggerConfig);
		// Pushes the changed configuration to loggers that already exist, including the static
		// ones.
		context.updateLoggers();
	}
}
