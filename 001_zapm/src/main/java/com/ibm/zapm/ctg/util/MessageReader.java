package com.ibm.zapm.ctg.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class MessageReader {
	private static final String messagesDir = "/";
	private static final String messagesFile = "msgs.en";
	private static final String distPropertiesDir = "/";
	private static final String distPropertiesFile = "distribution.properties";
	/**
	 * Filled once, by the static initializer, when the class is first used.
	 */
	private static HashMap<String, String> messages = new HashMap<String, String>();
	private static Properties distributionProperties = new Properties();

	static {
		try {
			// Both files are looked up at the classpath root.
			InputStream in = MessageReader.class.getResourceAsStream( distPropertiesDir + distPropertiesFile);
			InputStreamReader reader = new InputStreamReader(in);
			distributionProperties.load(reader);
			in.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//read msgs file when class is first referenced
		try {
			InputStream in = MessageReader.class.getResourceAsStream(messagesDir + messagesFile);
			loadMessages(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void loadMessages(InputStream in) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String nextLine = null;
			while ((nextLine = br.readLine()) != null) {
				// Each line is "code,text". Only the text up to the next comma is kept, and a
				// repeated code overwrites the earlier one. A line without text, such as a blank
				// one, is skipped.
				String[] messageLine = nextLine.split(",");
				if (messageLine.length > 1)
					messages.put(messageLine[0], messageLine[1]);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getMessage(String messageCode) {
		// These two messages are format strings filled with minimum-dg-version. Without that
		// property they return null.
		if(messageCode.equals("AGMG0045I") || messageCode.equals("AGMG0046I"))
		{		
			if (distributionProperties.containsKey("minimum-dg-version"))
				return String.format(messageCode + " " + messages.get(messageCode), distributionProperties.getProperty("minimum-dg-version"));
			return null;
		}
		
		if (messages.containsKey(messageCode)) {
			// The returned text starts with the code, e.g. "AGMG0017I " followed by the message;
			// unknown codes return null.
			return messageCode + " " + messages.get(messageCode);
		}
		return null;
	}
}
