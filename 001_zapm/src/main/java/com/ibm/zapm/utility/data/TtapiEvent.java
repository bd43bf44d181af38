package com.ibm.zapm.utility.data;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one event with a vertical link and an optional horizontal link. The byte keys built from
 * these links are computed on first use and cached.
 */
public class TtapiEvent {
	private static Logger log = LogManager.getLogger(TtapiEvent.class);
	public static final String APPLICATION_NAME_KEY = "ApplicationName";
	public static final String COMPONENT_NAME_KEY   = "ComponentName";
	public static final String GROUP_NAME_KEY       = "GroupName";
	public static final String TRANSACTION_NAME_KEY = "TransactionName";
	public static final String TASK_ID_KEY			= "TransactionId";
	public static final String PREV_TASK_ID_KEY		= "PreviousTaskNum";
	public static final String SYSTEM_NAME_KEY      = "ServerName";
	public static final String TRIPS_COUNT_KEY      = "TripsCount";
	public static final String APPD_DYN_HDR_KEY     = "Appdynamhdr";
	public static final String W3C_TRACE_PARENT_KEY = "traceparent";
	public static final String W3C_TRACE_STATE_KEY  = "tracestate";
	public static final String INSTANA_TRACE_KEY    = "X-INSTANA-T";
	public static final String INSTANA_SPAN_KEY     = "X-INSTANA-S";
	public static final String INSTANA_LEVEL_KEY    = "X-INSTANA-L";
	public static final String ZIPKIN_HDR_KEY       = "X-B3_SpanId";
	
	private EventType eventType;
	private byte messageVersion;
	private byte[] instanceId;
	private byte[] verticalKey;
	private CallerType verticalCallerType;
	private byte[] verticalLink;
	private HashMap<String, String> verticalContext;
	private HashMap<String, String> verticalStitch;
	private byte[] horizontalKey;
	private CallerType horizontalCallerType;
	private byte[] horizontalLink;
	private HashMap<String, String> horizontalContext;
	private HashMap<String,String> horizontalStitch;
	private Charset hztlLinkEncoding;
	private long timestampSec;
	private int timestampUsec;
	public static final long MILLION = 1000000L;
	private byte[] taskKey;
	private byte[] prevTaskKey;
	
	// Environment variable for removing sequence numbers from GPS horizontal links - default == true
	private static boolean REMOVE_SEQUENCE_NUM = true;
	
	static {
		// Read once when the class loads. Only "false", in any case, turns trimming off. Any other
		// value, or no value, leaves it on.
		String removeSequenceNumVal = System.getenv("REMOVE_SEQUENCE_NUM");
		if (removeSequenceNumVal != null && removeSequenceNumVal.toLowerCase().equals("false")) {
			REMOVE_SEQUENCE_NUM = false;
		}
	}

	public static boolean getRemoveSequenceNumber() {
		return REMOVE_SEQUENCE_NUM;
	}

	public TtapiEvent(EventType type) {
		log.trace("New TtapiEvent created");
		// Runs before the other assignments, so links start as empty arrays, never null. The
		// length checks below rely on this.
		constructEvent();
		eventType = type;
		messageVersion = 0;
		hztlLinkEncoding = Charset.defaultCharset();
	}
	
	public TtapiEvent(EventType type, Charset charsetToUse) {
		log.trace("New TtapiEvent created");
		constructEvent();
		eventType = type;
		messageVersion = 0;
		hztlLinkEncoding = charsetToUse;
	}
	
	private void constructEvent() {
		verticalContext = new HashMap<>();
		verticalStitch = new HashMap<>();
		horizontalContext = new HashMap<>();
		horizontalStitch = new HashMap<>();
		horizontalLink = new byte[0];
		verticalLink = new byte[0];
	}
	
	/**
	 * Converts the given seconds and microseconds to a long suitable for comparison 
	 * 
	 * @param sec - both sec and microsec parts of the time are stored as longs (even though the microsec part should only need an int)
	 * @param usec - both sec and microsec parts of the time are stored as longs (even though the microsec part should only need an int)
	 * @return a long containing the seconds and microseconds
	 */
	public static long getTimestampFromSecUsec(long sec, long usec) {    	
    	// ensuring that the usec is < 1000000 (one million)
    	return ((sec * MILLION) +  (usec % MILLION));
	}
	
	/**
	 * Extracts the seconds from the given full timestamp
	 *
	 * @param timestamp the full timestamp from which the seconds should be extracted
	 * @return the seconds portion of the timestamp
	 */
	public static long getSecFromTimestamp(long timestamp) {
		// Example: 12345678901 gives 12345.
		return (timestamp / MILLION);
	}

	/**
	 * Extracts the seconds from the given full timestamp in string form
	 *
	 * @param timestamp the full timestamp from which the seconds should be extracted
	 * @return the seconds portion of the timestamp
	 */
	public static String getStringSecFromTimestamp(long timestamp) {
		// Dividing by 10^6 always ends in a finite decimal, so the BigDecimal division is exact.
		// Example: 12345678901 formats as "0000012345.678901".
		BigDecimal secTimestamp = new BigDecimal(timestamp).divide(new BigDecimal(MILLION));
		return (new DecimalFormat("0000000000.000000").format(secTimestamp));
	}
	
	/**
	 * Extracts the usec from the given full timestamp
	 *
	 * @param timestamp the full timestamp from which the usec should be extracted
	 * @return the usec portion of the timestamp
	 */
	public static long getUsecFromTimestamp(long timestamp) {
		// Example: 12345678901 gives 678901. A negative timestamp gives a negative remainder.
		return (timestamp % MILLION);
	}
	
	/**
	 * Every problem is collected into one warning before false is returned. A null event is
	 * reported this way, not thrown.
	 */
	public static boolean isValid(TtapiEvent event) {
		List<String> problems = new LinkedList<>();
		
		if (event == null) {
			problems.add("event is null");
		} else {
			if (event.eventType == null) {
				problems.add("eventType should always be set");
			}
			
			if (event.verticalCallerType == null) {
				problems.add("verticalCallerType should always be set");
			}
			
			if (event.verticalLink.length == 0) {
				problems.add("verticalLink should always be set");
			}
			
			// A horizontal link is optional, but once one is present its caller type is required.
			if (event.horizontalLink.length > 0 && event.horizontalCallerType == null) {
				problems.add("horizontalCallerType should be set if horizontalLink is set");
			}
		}
		
		if (!problems.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append("AGMT1004W - The following problems were found with this event: ");
			for (String s : problems) {
				sb.append(s);
				sb.append("; ");
			}
			
			log.warn("{}", sb);
			return false;
		} else {
			return true;
		}
	}
	
	/** Built from fields that equals compares exactly, so equal events hash alike. */
	@Override
	public int hashCode() {
		return Objects.hash(eventType, timestampSec, timestampUsec, verticalCallerType, getVerticalLink());
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (o.getClass() != TtapiEvent.class) {
			return false;
		}
		
		// passed checks work with o as TtapiEvent
		TtapiEvent otherEvent = (TtapiEvent) o;
		// check by reference since every event should be unique
		if (otherEvent == this)
			return true;
		
		if (otherEvent.getEventType() != this.getEventType())
			return false;
		
		if (otherEvent.getTimestampSec() != this.getTimestampSec())
			return false;
		
		if (otherEvent.getTimestampUSec() != this.getTimestampUSec())
			return false;
		
		// The getters return decoded Strings, so contents are compared, not array references.
		if (!Objects.equals(otherEvent.getInstanceId(), this.getInstanceId()))
			return false;

		CallerType otherHorizontalCallerType = otherEvent.getHorizontalCallerType();
		CallerType thisHorizontalCallerType = this.getHorizontalCallerType();
		
		String otherHorizontalLink = otherEvent.getHorizontalLink();
		String thisHorizontalLink = this.getHorizontalLink();
		
		if (otherHorizontalCallerType != thisHorizontalCallerType) {
			return false;
		} else if (otherHorizontalCallerType == CallerType.GPS) {
			otherHorizontalLink = otherHorizontalLink.substring(0, otherHorizontalLink.length() - 2);
			thisHorizontalLink = thisHorizontalLink.substring(0, thisHorizontalLink.length() - 2);
		}
		
		if (!Objects.equals(otherHorizontalLink, thisHorizontalLink))
			return false;
		
		if (!Objects.equals(otherEvent.getHorizontalStitch(), this.getHorizontalStitch()))
			return false;
		
		if (!Objects.equals(otherEvent.getHorizontalContext(), this.getHorizontalContext()))
			return false;
		
		if (otherEvent.getVerticalCallerType() != this.getVerticalCallerType())
			return false;
		
		if (!Objects.equals(otherEvent.getVerticalLink(), this.getVerticalLink()))
			return false;
		
		if (!Objects.equals(otherEvent.getVerticalContext(), this.getVerticalContext()))
			return false;
		
		return true;
	}

	public void setEventType(EventType t) {
		this.eventType = t;
	}
	
	public EventType getEventType() {
		return this.eventType;
	}
	
	/**
	 * Returns 'true' if this event is the beginning of a transaction (either outbound as client
	 *   or inbound as server)
	 */
	public boolean isStartedEvent() {
		return (this.eventType == EventType.STARTED ||
				this.eventType == EventType.STARTED_INBOUND ||
				this.eventType == EventType.STARTED_INBOUND_REQUEST);
	}
	
	public void setTimestamp(long sec, int microSec) {
		timestampSec = sec;
		timestampUsec = microSec;
	}
	
	public long getTimestampSec() {
		return timestampSec;
	}
	
	public int getTimestampUSec() {
		return timestampUsec;
	}
	
	/**
	 * Get the full timestamp (seconds and microseconds) as a single long value
	 *
	 * @return the full timestamp comprised of the seconds and microseconds
	 */
	public long getFullTimestamp() {    	
		// Example: 12345 seconds and 678901 microseconds give 12345678901.
		return TtapiEvent.getTimestampFromSecUsec(timestampSec, timestampUsec);
	}
	
	/**
	 * @param msgVersion The msgVersion to set.
	 */
	public void setMsgVersion(byte msgVersion) {
		this.messageVersion = msgVersion;
	}
	/**
	 * @return Returns the msgVersion.
	 */
	public byte getMsgVersion() {
		return messageVersion;
	}
	public byte[] getVerticalKey() {
		// Cached after the first call. Changing the link or caller type later does not change the
		// returned key.
		if (verticalKey == null) {
			verticalKey = createKey(verticalLink, verticalCallerType);
		}
		return verticalKey;
	}
	public void setVerticalCallerType(CallerType t) {
		this.verticalCallerType = t;
	}
	public CallerType getVerticalCallerType() {
		return verticalCallerType;
	}
	public void setVerticalLink(byte[] v) {
		verticalLink = v;
	}
	public String getVerticalLink() {
		// Decoded with the platform default charset, not hztlLinkEncoding.
		return (verticalLink.length == 0) ? null : new String(verticalLink);
	}
	public byte[] getVerticalLinkBytes() {
		return verticalLink;
	}
	public void addToVerticalContext(String k, String v) {
		verticalContext.put(k, v);
	}
	public void setVerticalContext(HashMap<String, String> map) {
		this.verticalContext = map;
	}
	public HashMap<String, String> getVerticalContext() {
		return verticalContext;
	}
	
	public byte[] getHorizontalKey() {
		if (horizontalKey == null) {
			// remove sequence number from Task linked events (Horizontal Link); only the key
			// loses it, the link itself is kept
			byte[] keyLink = horizontalLink;
			if (REMOVE_SEQUENCE_NUM && horizontalCallerType == CallerType.GPS) {
				keyLink = new byte[horizontalLink.length - 2];
				System.arraycopy(horizontalLink, 0, keyLink, 0, keyLink.length);
			}
			horizontalKey = createKey(keyLink, horizontalCallerType);
		}
		return horizontalKey;
	}

	public void setHorizontalCallerType(CallerType t) {
		this.horizontalCallerType = t;
	}
	public CallerType getHorizontalCallerType() { 
		return horizontalCallerType;
	}
	
	public void setHorizontalLink(byte[] v) {
		horizontalLink = v;
	}
	
	public void setHorizontalLinkEncoding(Charset encoding) {
		this.hztlLinkEncoding = encoding;
	}
	
	public String getHorizontalLink() {
		return (horizontalLink.length == 0) ? null : new String(horizontalLink, hztlLinkEncoding);
	}
	
	public byte[] getHorizontalLinkBytes() {
		return horizontalLink;
	}
	
	public void addToHorizontalContext(String k, String v) {
		this.horizontalContext.put(k, v);
	}
	
	public void setHorizontalContext(HashMap<String, String> map) {
		this.horizontalContext = map;
	}
	
	public HashMap<String, String> getHorizontalContext() {
		return this.horizontalContext;
	}
	
	public void addToHorizontalStitch(String k, String v) {
		this.horizontalStitch.put(k, v);
	}
	
	public void setHorizontalStitch(HashMap<String, String> map) {
		this.horizontalStitch = map;
	}
	
	public HashMap<String, String> getHorizontalStitch() {
		return this.horizontalStitch;
	}
	
	public String getInstanceId() {
		return (instanceId == null) ? null : new String(instanceId);
	}
	
	public byte[] getInstanceIdBytes() {
		return instanceId;
	}
	
	public void setInstanceId(byte[] instanceId) {
		this.instanceId = instanceId;
	}
	
	/** create a 'task key' out of the following components:
	 *    task ID (zero padded to 10 characters)
	 *    application name
	 *    system name
	 */
	public byte[] getTaskKey() {
		// An empty cached key is rebuilt like a null one.
		if (taskKey == null || taskKey.length < 1) {
			taskKey = getGenericTaskKey(getTaskId());
		}
		
		return taskKey;
	}
	
	public byte[] getPrevTaskKey() {
		if (prevTaskKey == null || prevTaskKey.length < 1) {
			prevTaskKey = getGenericTaskKey(getPrevTaskId());
		}
		
		return prevTaskKey;
	}
	
	private byte[] getGenericTaskKey(String taskId) {
		if (taskId == null) {
			log.debug("getTaskKey() or getPrevTaskKey() called for event and was missing necessary Task ID: {}", verticalContext);
			// A missing id becomes "", so the padding below yields ten zeros.
			taskId = "";
		}
		// zero pad the task ID to a length of 10; a longer ID is kept as it is
    	String key = "0".repeat(Math.max(0, 10 - taskId.length())) + taskId;
		
    	// all other attributes out of verticalContext
    	key += verticalContext.get(APPLICATION_NAME_KEY);
		// A missing name is appended as the text "null".
		key += verticalContext.get(SYSTEM_NAME_KEY);
		
		// Example: id "42", application "APP", system "SYS" give "0000000042APPSYS", encoded with
		// the default charset.
		return key.getBytes();
	}
	
	public String getTaskId() {
		return verticalContext.get(TASK_ID_KEY);
	}
	
	public String getPrevTaskId() {
		return verticalContext.get(PREV_TASK_ID_KEY);
	}
	
	private byte[] createKey(byte[] link, CallerType type) {
		int linkLen = link.length;
		if (linkLen == 0) {
			// Keys can only be built after a link is set. An empty link fails here.
			throw new IllegalStateException("No link set, cannot create key!");
		}
		// The key is the link bytes followed by one byte for the caller type.
		byte[] result = new byte[linkLen + 1];
		System.arraycopy(link, 0, result, 0, linkLen);
		// Only the low eight bits of getType() are kept.
		result[linkLen] = (byte) type.getType();
		return result;
	}
	
}
