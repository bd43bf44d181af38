package com.ibm.zapm.ctg.util;

import com.ibm.zapm.utility.data.CallerType;
import com.ibm.zapm.utility.data.TtapiEvent;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Static helpers for the exits: tracking token parsing, event formatting and Kafka connection
 * settings.
 */
public class ExitHelper {

	private static final String TRACKING_TOKEN_PRODUCT_IDENTIFIER = "CTG";
	private static final String BOOTSTRAP_SERVERS = "bootstrap.servers";
	/**
	 * Keys that must be present in the Kafka connection file; only their presence is checked, so
	 * an empty value passes.
	 */
	private static final String requiredConnectionProperties[] = {BOOTSTRAP_SERVERS};

	/**
	 * Class to hold information about a received Tracking Token
	 */
	public static class TrackingToken {
		/**
		 * Holds the fields parsed from a tracking token; all fields are public and set once by the
		 * constructor.
		 */
		public int version;
		public int tokenLength;
		public String token;
		public Set<String> stakeHolders;

		public TrackingToken(int inVersion, int inTokenLength, String inToken, Set<String> inStakeHolders) {
			version = inVersion;
			tokenLength = inTokenLength;
			token = inToken;
			stakeHolders = inStakeHolders;
		}
	}

	/**
	 * Parses a received Tracking Token and returns a TrackingToken object
	 *
	 * CCC	characters 0 - 2	product identifier
	 * T	character 3	decimal digit containing the tracking token version
	 * LL	characters 4 - 5	decimal digits containing the tracking token length
	 * TT	characters 6 - nn	complete tracking token in the length as specified by LL
	 * S	character nn+1	digit indicating the number of stakeholders
	 * G	character nn+2	digit indicating the length of each stakeholder
	 * DD	characters nn+3 onwards	the stakeholders, specified as D1D2...Dn, each of length G
	 * @param fullToken
	 * @return TrackingToken object with parsed data, or null if the token is invalid or not ours
	 */
	public static TrackingToken checkTrackingToken(String fullToken) {

		//get product identifier
		if (fullToken.substring(0, 3).equals(TRACKING_TOKEN_PRODUCT_IDENTIFIER)) {
			// The identifier check sits outside this try, so fullToken must be non-null and at
			// least three characters long. Any later parse or index failure yields null.
			try {
				int tokenVersion = Integer.parseInt(fullToken.substring(3, 4));
				int tokenLength = Integer.parseInt(fullToken.substring(4, 6));
				// Example: "CTG105ABCDE23XYZQRS" gives version 1, length 5 and token "ABCDE". The
				// count 2 sits at index 11, the length 3 at index 12, and the stakeholders are
				// "XYZ" and "QRS". Characters after the last stakeholder are ignored.
				String token = fullToken.substring(6, 6 + tokenLength);
				Set<String> stakeholders = new HashSet<String>();
				// getNumericValue maps letters to 10-35 and other characters to -1, so a
				// non-alphanumeric count gives an empty stakeholder set.
				int stakeholderCount = Character.getNumericValue(fullToken.charAt(tokenLength + 6));
				int stakeholderLength = Character.getNumericValue(fullToken.charAt(tokenLength + 7));
				for (int stakeholder=0; stakeholder < stakeholderCount; stakeholder++) {
					String nextStakeholder = fullToken.substring(tokenLength + 8 + stakeholder*stakeholderLength, tokenLength + 8 + (stakeholder+1)*stakeholderLength);
					// A Set drops duplicate stakeholders and does not keep their order.
					stakeholders.add(nextStakeholder);
				}
				return new TrackingToken(tokenVersion, tokenLength, token, stakeholders);
			}

			// token was invalid. return null.
			catch (Exception e) {
				return null;
			}
		}
		//token is not ours, return null.
		else {
			return null;
		}
	}



	/**
	 * Process a received TtapiEvent and return the relevant information
	 * @param event
	 * @param message
	 * @return String containing event processed to required format
	 */
	public static String getEventDebug(TtapiEvent event, String message) {
		// A null message returns null before the event is touched. Past this point the event must
		// not be null.
		if (message == null) return null;
		HashMap<String, String> horizontalStitch = event.getHorizontalStitch();
		HashMap<String, String> horizontalContext = event.getHorizontalContext();
		HashMap<String, String> verticalContext = event.getVerticalContext();
		String horizontalLink = event.getHorizontalLink();
		String verticalLink = event.getVerticalLink();
		CallerType horizontalCallerType = event.getHorizontalCallerType();
		CallerType verticalCallerType = event.getVerticalCallerType();
		String horizontalCallerTypeName = null;
		String verticalCallerTypeName = null;
		if (horizontalCallerType != null) horizontalCallerTypeName = horizontalCallerType.name();
		if (verticalCallerType != null) verticalCallerTypeName = verticalCallerType.name();
		String timeStampSec = Long.valueOf(event.getTimestampSec()).toString();
		String timeStampMSec = String.format("%03d", event.getTimestampUSec()/1000);
		String outputMessage = "";
		String timeStamp = timeStampSec + "." + timeStampMSec;
		// message is a format string; its first placeholder receives the timestamp as seconds, a
		// dot, and the microsecond field divided by 1000 as three digits (5000 µs gives ".005").
		outputMessage = outputMessage.concat(String.format(message, timeStamp) + "\n");
		// Each section is written only when its map is non-empty, in HashMap iteration order. A
		// link line needs both its caller type and its link.
		if (horizontalStitch != null && horizontalStitch.size() > 0) {
			outputMessage = outputMessage.concat("Horizontal Stitch ID List:" + "\n");
			for (String horizontalStitchKey : horizontalStitch.keySet()) {
				outputMessage = outputMessage.concat(horizontalStitchKey + " : " + horizontalStitch.get(horizontalStitchKey) + "\n");
			}
		}
		if (horizontalCallerTypeName != null && horizontalLink != null)
			outputMessage = outputMessage.concat("Horizontal Link (" + horizontalCallerTypeName + ") : " + horizontalLink + "\n");
		if (horizontalContext != null && horizontalContext.size() > 0) {
			outputMessage = outputMessage.concat("Horizontal Context List:" + "\n");
			for (String horizontalContextKey : horizontalContext.keySet()) {
				outputMessage = outputMessage.concat(horizontalContextKey + " : " + horizontalContext.get(horizontalContextKey) + "\n");
			}
		}
		if (verticalCallerTypeName != null && verticalLink != null)
			outputMessage = outputMessage.concat("Vertical Link (" + verticalCallerTypeName + ") : " + verticalLink + "\n");
		if (verticalContext != null && verticalContext.size() > 0) {
			outputMessage = outputMessage.concat("Vertical Context List:" + "\n");
			for (String verticalContextKey : verticalContext.keySet()) {
				outputMessage = outputMessage.concat(verticalContextKey + " : " + verticalContext.get(verticalContextKey) + "\n");
			}
		}
		return outputMessage;
	}

	/**
	 * Reads and encapsulates the given Kafka connection properties file within a Properties object
	 * @param path
	 * @return Properties This may be null if the given path does not exist or one of the required properties is not defined within
	 */
	public static Properties setKafkaConnectionProperties(String path) {
		Properties kafkaConnectionProperties = new Properties();
		try (InputStream kafkaConnectionPropertiesIn = new FileInputStream(path)) {
			kafkaConnectionProperties.load(kafkaConnectionPropertiesIn);
			for (String property : requiredConnectionProperties) {
				if (!kafkaConnectionProperties.containsKey(property)) {
					return null;
				}
			}
			return kafkaConnectionProperties;
		} catch (Exception e) {
			return null;
		}
	}
}
