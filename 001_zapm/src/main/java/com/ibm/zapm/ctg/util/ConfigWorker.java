package com.ibm.zapm.ctg.util;

import com.ibm.zapm.ctg.exit.AGMClientExit;
import com.ibm.zapm.ctg.exit.AGMServerExit;
import com.ibm.zapm.utility.logging.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is responsible for periodically reading and re-setting
 * Log4j properties.
 */
public class ConfigWorker implements Runnable {

	private static final Logger logger = LogManager.getLogger(ConfigWorker.class);
	private static String confLocation = null;
	private volatile boolean keepRunning = false;
	private Class classToUpdate;
	private String logPropertyToCheck;
	/**
	 * Shared by every ConfigWorker, so a change seen by one worker is not reapplied by another.
	 * Starting at INFO means a file that also says INFO triggers no update.
	 */
	private static Level previousLogLevel = Level.INFO;		//default log level is info

	public ConfigWorker(String propertyName, Class logClass) {
		this.classToUpdate = logClass;
		this.logPropertyToCheck = propertyName;
		this.keepRunning = true; //flag to keep reading config file
	}

	/**
	 * Periodically reads the config file to check for a new log level.
	 */
	public void run() {
		// Re-reads the file about every 5000 ms until shutdown() clears the flag or the thread is
		// interrupted.
		while (keepRunning) {
			updateConfig(this.logPropertyToCheck, this.classToUpdate);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				keepRunning = false;
			}
		}
	}

	/**
	 * Sets the flag to false so that the Worker stops checking the
	 * config file periodically.
	 */
	public void shutdown() {
		this.keepRunning = false;
	}

	/**
	 * Sets the file location used by all workers. Returns true only if the file could be read and
	 * parsed.
	 */
	public static boolean setupConfig(String confLoc, String propertyName, Class logClass) {
		confLocation = confLoc;
		Properties loadedProperties = updateConfig(propertyName, logClass);
		return loadedProperties != null;
	}

	private static Properties updateConfig(String propertyName, Class logClass) {
		//load the properties and check whether the log level changed
		Properties props = new Properties();

		try (FileInputStream fileInputStream = new FileInputStream(confLocation)) {
			InputStreamReader inputStreamReader;

			// On z/OS the file is decoded as EBCDIC code page IBM1047; elsewhere the platform
			// default charset is used.
			if (System.getProperty("os.name").equalsIgnoreCase("z/OS"))
				inputStreamReader = new InputStreamReader(fileInputStream, Charset.forName("IBM1047"));
			else
				inputStreamReader = new InputStreamReader(fileInputStream);

			//Load the config file
			props.load(inputStreamReader);
			inputStreamReader.close();
		} catch (IOException e) {
			// An unreadable file leaves the current level unchanged.
			return null;
		}

		// A missing property counts as "info". Log4j's Level.toLevel gives DEBUG for a name it
		// does not recognise.
		Level newLogLevel = Level.toLevel(props.getProperty(propertyName, "info"));

		//only update the config settings if the log level has changed.
		if (! newLogLevel.equals(previousLogLevel)) {
			previousLogLevel = newLogLevel;
			LogUtil.updateLogLevelAndAppenders(newLogLevel);

			// Only these two exit classes log the change, client at debug and server at info;
			// other classes change the level silently.
			if (logClass == AGMClientExit.class)
			{
				logger.debug(String.format(MessageReader.getMessage("AGMG0018D"), newLogLevel.toString()));
			}

			else if (logClass == AGMServerExit.class)
			{
				logger.info(String.format(MessageReader.getMessage("AGMG0017I"), newLogLevel.toString()));
			}
		}

		return props;
	}

}
