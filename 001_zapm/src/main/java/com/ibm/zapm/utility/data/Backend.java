/*
 * Builds a Backend from the flat string map of one backend record, keeps only the fields listed in
 * DataCollectorMapping, and serializes the result to compact JSON. tryCreateBackend reads the
 * identity fields and picks the SMF or the general field table from the BackendType entry. It then
 * parses the elapsed time with parseElapsedTime, reformats each Call entry, and returns null when
 * a required name is missing. convertElapsedTimeToStringFromUSec goes the other way: it builds the
 * 14-character layout that parseElapsedTime reads on its non-SMF path.
 */
package com.ibm.zapm.utility.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * When Jackson reads a Backend, JSON properties with no matching member are skipped instead of
 * failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Backend implements Serializable {
    @JsonIgnore
    public static final String ELAPSED_TIME_KEY = "ElapsedTime";

    //  SEVEN DIGITS OF SECONDS FOLLOWED BY SEVEN DIGITS OF MICROSECONDS
    @JsonIgnore
    private static final int ELAPSED_VALUE_EXPECTED_LENGTH = 14;


    @JsonIgnore
    private static final Logger log = LogManager.getLogger(Backend.class);

    @JsonIgnore
    private static final ObjectWriter OBJECT_WRITER = new ObjectMapper().writer();


    private String applicationName;
    private String componentName;
    private String groupName;
    private String systemName;
    private String transactionName;
    private long startTime;
    private long elapsedTime;
    /**
     * Only tryCreateBackend fills this map. Its keys are display names from DataCollectorMapping
     * or raw Call keys, and the getter hands out this same map.
     */
    private HashMap<String, String> dataCollectorInfo = new HashMap<>();


    /**
     * Returns null for a null map, or when the application, component, server or transaction name
     * is absent; the group name may be null. Example: a map with those four names, no BackendType
     * and ElapsedTime 00000120000500 yields a non-SMF Backend whose elapsed time is built from 12
     * seconds and 500 microseconds.
     */
    public static Backend tryCreateBackend(Map<String, String> map, long startTime) {
        String value;
        if (map == null) {
            log.debug("Backend data was null.");
            return null;
        }

        Backend b = new Backend();

        b.applicationName = map.get("ApplicationName");
        b.componentName = map.get("ComponentName");
        b.groupName = map.get("GroupName");
        b.systemName = map.get("ServerName");
        b.transactionName = map.get("TransactionName");

        b.startTime = startTime;

        boolean smfRecord = false;
        try {
            // A missing BackendType makes equals throw NullPointerException, and the empty catch
            // turns that into the non-SMF path. Only the exact value SmfProducer selects SMF
            // handling.
            if (map.get("BackendType").equals("SmfProducer")) {
                smfRecord = true;
            }
        } catch (NullPointerException npe) {
        }

        b.elapsedTime = parseElapsedTime(map.get("ElapsedTime"), smfRecord);

        if (smfRecord) {
            // For SMF records, fields are copied from SMFDB2MAP, whose names map to themselves, so
            // the values keep their record field names.
            for (Map.Entry<String, String> entry : DataCollectorMapping.SMFDB2MAP.entrySet()) {
                String key = entry.getKey();
                String backendValue = map.get(key);
                if (backendValue != null) {
                    log.debug("PUTTING {}: {}", entry.getValue(), backendValue);
                    b.dataCollectorInfo.put(entry.getValue(), backendValue);
                }
            }
        } else {
            //  JUST LIFT THE FIELDS WE NEED
            for (Map.Entry<String, String> entry : DataCollectorMapping.MAP.entrySet()) {
                String key = entry.getKey();
                String backendValue = map.get(key);
                // Keys absent from the input are skipped, so dataCollectorInfo holds only the
                // fields actually present, stored under their display names; for example,
                // TripsCount becomes Call Count.
                if (backendValue != null) {
                    b.dataCollectorInfo.put(entry.getValue(), backendValue);
                }
            }
        }

        // format the statement details of Call entries
        for(Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            // This case-sensitive match applies on both paths. The value must be at least 62
            // characters: seconds in 0-7, microseconds in 7-14, statement number in 28-38 and
            // statement type in 38-62. Shorter or null values are skipped.
            if (key.contains("Call")) {
                String data = entry.getValue();
                if (data == null || data.length() < 62) {
                    log.debug("Call entry format invalid [{}={}], skipping", key, data);
                    continue;
                }
                // The formatted text replaces the raw value under the same key; for example,
                // characters 28-38 of 0000000042 appear as Statement #: 0000000042.
                value = "Statement #: " + data.substring(28,38) + "  Statement type: " + data.substring(38,62) + "  Elapsed time: " + data.substring(0,7) + "seconds " + data.substring(7,14) + "microseconds" ;
                b.dataCollectorInfo.put(key, value);
            }
    }

        // This check runs after all copying, so a rejected record still goes through the full
        // parse; groupName is not checked.
        if (b.applicationName == null ||
                b.componentName == null ||
                b.systemName == null ||
                b.transactionName == null
        ) {
            log.debug("Backend null, field missing: A={}, C={}, S={}, T={}",
                    b.applicationName, b.componentName, b.systemName, b.transactionName);
            return null;
        }

        return b;
    }

    /**
     * Returns 0 for malformed input instead of throwing. For SMF records the value is already a
     * single number; otherwise it must be exactly 14 characters. Example: 00000120000500 gives sec
     * 12 and usec 500 before conversion, while a 7-character value such as 0000012 gives 0.
     */
    public static long parseElapsedTime(String elapsedString, boolean isSmfRecord) {
        long sec = 0;
        long usec = 0;
        long elapsedTime = 0;
        if (isSmfRecord) {
            // The trimmed string must parse as a long; a missing or non-numeric value gives 0.
            try {
                elapsedTime = Long.parseLong(elapsedString.trim());
            } catch (NullPointerException | NumberFormatException e) {
                log.debug("Elapsed time format invalid [{}], using 0", elapsedString);
            }
        } else {
            if (elapsedString == null) {
                //  WE LOG AND RETURN ZERO ELAPSED TIME
                log.debug("Elapsed time is null, using 0.0");
                elapsedTime = 0;
            } else if (elapsedString.length() != ELAPSED_VALUE_EXPECTED_LENGTH) {
                if (log.isDebugEnabled()) {
                    log.debug("Elapsed time format invalid [{}], using 0.0", elapsedString);
                }
                elapsedTime = 0;
            } else {
                try {
                    sec = Long.parseLong(elapsedString.substring(0, 7));
                    usec = Long.parseLong(elapsedString.substring(7, 14));
                    // Seven characters allow up to 9999999, but anything above 999999 is rejected
                    // as a microsecond part. Only usec is reset; sec is kept.
                    if (usec > 999999) {
                        if (log.isDebugEnabled()) {
                            log.debug("Elapsed time microseconds invalid [{}], using 0", elapsedString);
                        }
                        usec = 0;
                    }
                } catch (NumberFormatException nfe) {
                    sec = 0;
                    usec = 0;
                }
                // The null and wrong-length branches set 0 directly and never reach this
                // conversion.
                elapsedTime = TtapiEvent.getTimestampFromSecUsec(sec, usec);
            }
        }
        return elapsedTime;
    }

    /**
     * @param elapsedTime elapsed time in microseconds
     * @return string of seven digits of seconds followed by seven digits of microseconds
     */
    public static String convertElapsedTimeToStringFromUSec(Long elapsedTime) {
        // The quotient is padded to seven digits, then a literal 0 and the remainder padded to six
        // digits, giving the seven-digit microsecond field that parseElapsedTime expects. A
        // quotient of 12 and a remainder of 500 give 00000120000500. A quotient longer than seven
        // digits makes the string longer than 14.
        final long sec = elapsedTime / TtapiEvent.MILLION;
        final long usec = elapsedTime % TtapiEvent.MILLION;
        return String.format("%07d", sec) + "0" + String.format("%06d", usec);
    }

    /**
     * Jackson takes the properties from the annotated getters, so the JSON uses the short names a,
     * c, g, s, t, st, et and d. A serialization failure prints the stack trace and returns an
     * empty string.
     */
    public String toJson() {
        String json = "";
        try {
            json = OBJECT_WRITER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * This is the only setter; otherwise tryCreateBackend fixes the start time.
     */
    public void setStartTime(final long newStartTime) {
        startTime = newStartTime;
    }

    @JsonProperty("a")
    public String getApplicationName() {
        return applicationName;
    }

    @JsonProperty("c")
    public String getComponentName() {
        return componentName;
    }

    @JsonProperty("g")
    public String getGroupName() {
        return groupName;
    }

    @JsonProperty("s")
    public String getSystemName() {
        return systemName;
    }

    @JsonProperty("t")
    public String getTransactionName() {
        return transactionName;
    }

    @JsonProperty("st")
    public long getStartTime() {
        return startTime;
    }

    @JsonProperty("et")
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Returns the internal map itself, so a caller's changes alter this Backend and its JSON.
     */
    @JsonProperty("d")
    public HashMap<String, String> getDataCollectorInfo() {
        return dataCollectorInfo;
    }
}
