/*
 * Builds one trace span from a pair of start and finish TtapiEvents, or from a single inbound
 * event, and turns it into compact JSON through Jackson or into bytes through an FST coder. The
 * two-event constructor copies and merges the events' context maps and pulls naming fields out of
 * them. It then detects vendor trace headers, groups backend statistics into Backend objects,
 * gathers data collector details, and derives a parent link key and child link keys used to join
 * separate spans. Those steps read fields set by earlier steps, so their order matters. Task ids
 * and task keys are read lazily and cached in fields, so the first verticalContext passed decides
 * them for the span's life.
 */
package com.ibm.zapm.utility.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.ibm.zapm.utility.data.backends.mq.MQ;
import com.ibm.zapm.utility.data.backends.mq.MQFactory;
import com.ibm.zapm.utility.logging.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nustaq.serialization.simpleapi.DefaultCoder;

/**
 * Null-valued properties are left out of the JSON, which is how the vendor header getters hide
 * headers that don't match vendorType.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TtapiSpan implements Serializable {

    private static Logger log = LogManager.getLogger(TtapiSpan.class);
    /**
     * Group that backend data goes into when its horizontal-context key has no separator.
     */
    public static final String PRIMARY_GROUP_NAME = "Primary";

    /**
     * Splits a backend key from its group name, e.g. DB2Stats?G1 is key DB2Stats in group G1;
     * split needs it escaped because it is a regex metacharacter.
     */
    public static final String BACKEND_KEY_SEPARATOR = "?";
    /**
     * Node-stat key names that findBackendData turns into a backend group entry of type IMSDB, DB2
     * or MQ respectively.
     */
    public static final String IMSDB_NODE_STATS = "IMSDBStats";
    public static final String DB2_NODE_STATS = "DB2Stats";
    public static final String MQ_NODE_STATS = "ReplyToQName";
    /**
     * Markers for per-call statistics keys; findBackendData accepts any key containing one and
     * drops that key's first three characters.
     */
    public static final String IMSDB_CALL_STATS = "IMSCall";
    public static final String DB2_CALL_STATS = "DB2Call";
    /**
     * Accepted by isValidKey and stored unchanged in their group's map.
     */
    public static final String QUEUE_STATS = "QueueStat";
    public static final String PUT_STATS = "PutStat";
    public static final String MQ_SPAN_ID = "MQSpanId";

    /**
     * Raw header text, exposed only while vendorType is A; getAppDynHdr returns null otherwise.
     */
    protected String appDynHdr;

    /**
     * ObjectReader and ObjectWriter are immutable in Jackson, so one static instance of each
     * serves every conversion.
     */
    private static final ObjectReader OBJECT_READER = new ObjectMapper().readerFor(TtapiSpan.class);
    private static final ObjectWriter OBJECT_WRITER = new ObjectMapper().writer();

    /**
     * Header keys that setInstanaFields copies out of a horizontal stitch, filled by the static
     * block; EXPECTED_INSTANA_HEADER_COUNT holds its size, 5, so a stitch with fewer matches is
     * logged as partial.
     */
    @JsonIgnore
    private static final ArrayList<String> EXPECTED_INSTANA_HEADERS = new ArrayList<>();

    private static final int EXPECTED_INSTANA_HEADER_COUNT;

    public enum VendorType {
        A, //appdynamics
        I, //instana
        N  //no vendor headers
    };

    public enum BackendNodeType {
        DB2,
        IMSDB,
        MQ,
        NONE
    };

    protected HashMap<String, String> instanaHeaders = new HashMap<>();

    /**
     * Starts at N and changes only when a usable vendor header is found or deserialized; it
     * decides which header getter returns non-null and whether setParentLinkKey keeps any parent
     * link.
     */
    protected VendorType vendorType = VendorType.N;

    protected String applicationName;
    protected String componentName;
    protected String groupName;
    protected String systemName;
    protected String transactionName;

    protected boolean intermediate = false;

    /**
     * Built by TtapiEvent.getTimestampFromSecUsec from each event's seconds and microseconds; the
     * single-event constructor gives both the same value.
     */
    protected long startTime;
    protected long finishTime;

    /**
     * Replaced by a new list in processBackends whenever backend data is found, so this initial
     * empty list only remains for spans without any.
     */
    protected ArrayList<Backend> backends = new ArrayList<>();

    /**
     * Keys are the names DataCollectorMapping.MAP maps context keys to, plus Call 00001-style
     * entries built from the uow lists.
     */
    protected HashMap<String, String> dataCollectorInfo = new HashMap<>();

    protected boolean uiIgnore = false;

    /**
     * Null when vendor headers are present or no link source exists; child links with identical
     * key bytes are never added.
     */
    protected MissingKey parentLinkKey = null;

    protected ArrayList<MissingKey> childLinkKeys = new ArrayList<>();

    /**
     * JsonIgnore hides these working fields from JSON only; they are not transient, so the FST
     * coder still carries them in the byte form.
     */
    @JsonIgnore
    private CallerType spanCallerType;

    @JsonIgnore
    private String taskId;

    @JsonIgnore
    private String previousTaskId;

    @JsonIgnore
    private byte[] taskKey;

    @JsonIgnore
    private byte[] previousTaskKey;

    /**
     * Read from the finish event's horizontal context only; when present it is appended to
     * horizontal link keys and to generated task keys.
     */
    @JsonIgnore
    private String rootMQGetCount;

    /**
     * Set true when the parent link comes from vendor headers, a sysplex header or a CICS previous
     * task; D-type and L-type parent links leave it false.
     */
    protected boolean treeRoot = false;

    static {
        EXPECTED_INSTANA_HEADERS.add("X-INSTANA-T");
        EXPECTED_INSTANA_HEADERS.add("X-INSTANA-S");
        EXPECTED_INSTANA_HEADERS.add("X-INSTANA-L");
        EXPECTED_INSTANA_HEADERS.add("traceparent");
        EXPECTED_INSTANA_HEADERS.add("tracestate");

        EXPECTED_INSTANA_HEADER_COUNT = EXPECTED_INSTANA_HEADERS.size();
    }
    
    /**
     * A function to generate an FST object for serialization of TtapiData
     * @return an FST generated to the current specifications
     */
    public static DefaultCoder generateFst(){

        // The listed classes are preregistered with the coder; the coder that reads bytes needs
        // the same registrations as the one that wrote them, so both should come from this method.
        return new DefaultCoder(false, new Class[] {
                ArrayList.class,
                HashMap.class,
                byte[].class,
                String.class,
                Backend.class,
                CallerType.class,
                MissingKey.class,
                MissingKey.KeyType.class,
                TtapiSpan.class,
                VendorType.class
        });

    }

    /**
     * Given a String containing the span's serialized data, generate a TtapiSpan object from it.
     * @param span The serialized span data
     * @return A TtapiSpan object, or null on failure.
     */
    public static TtapiSpan tryConvertFromString(String span) {
        try {
            // Any input that fails to parse or bind is logged together with the input and reported
            // as null, so callers must check for null.
            return OBJECT_READER.readValue(span);
        } catch (JsonProcessingException e) {
            log.error("String ({}) was invalid: ", span, e);
            return null;
        }
    }
    
    public static TtapiSpan tryConvertFromBytes(byte[] bytes, DefaultCoder fst) {
        // Null input returns null with only a debug line; any exception from the coder is logged
        // with the array length and also turned into null.
        if(bytes == null) {
            log.debug("Unable to convert span: null bytes.");
            return null;
        }
        
        TtapiSpan span;
        try {
            span = (TtapiSpan) fst.toObject(bytes);
        } catch (Exception e) {
            log.error("Serialization exception: ", e);
            log.error("Byte array length was: {}",
                    bytes == null ? "null" : bytes.length);
            span = null;
        }
        return span;
    }

    /**
     * Leaves every field at its declared default: vendorType N, empty collections, no links.
     */
    public TtapiSpan() {
        //no-op
    }

    public TtapiSpan(TtapiEvent eventA, TtapiEvent eventB) {

        TtapiEvent start = null;
        TtapiEvent finish = null;
        // Either argument order is accepted: if eventA is not a started event, eventB is taken as
        // the start without checking that it is one.
        if(eventA.isStartedEvent()) {
            start = eventA;
            finish = eventB;
        } else {
            start = eventB;
            finish = eventA;
        }
        HashMap<String, String> verticalContext = new HashMap<>();
        // Finish-event values overwrite start-event values for duplicate keys; the maps are fresh
        // copies, so the removals below don't alter the events' own maps.
        verticalContext.putAll(start.getVerticalContext());
        verticalContext.putAll(finish.getVerticalContext());

        HashMap<String, String> horizontalContext = new HashMap<>();
        horizontalContext.putAll(start.getHorizontalContext());
        horizontalContext.putAll(finish.getHorizontalContext());

        // These four keys are removed rather than read, so later steps that walk the merged
        // vertical context, such as setDataCollectorInfo, no longer see them; TransactionName is
        // only read and stays.
        applicationName = verticalContext.remove("ApplicationName");
        componentName = verticalContext.remove("ComponentName");
        systemName = verticalContext.remove("ServerName");
        String grp = verticalContext.remove("GroupName");
        groupName = null;
        if (grp != null) {
            grp = grp.trim();
            // A trimmed group of DEFLTGRP is treated like no group, leaving groupName null and so
            // omitted from JSON.
            if (!(grp.equals("DEFLTGRP"))) {
                groupName = grp;
            }
        }
        transactionName = verticalContext.get("TransactionName");
        spanCallerType = start.getVerticalCallerType();
        uiIgnore = spanCallerType == CallerType.UIIGNORE;
        
        // Only the start event's stitch is checked for vendor headers; this must precede
        // setParentLinkKey, which branches on vendorType.
        updateApmVendorFields(start.getHorizontalStitch());

        startTime = TtapiEvent.getTimestampFromSecUsec(start.getTimestampSec(), start.getTimestampUSec());
        finishTime = TtapiEvent.getTimestampFromSecUsec(finish.getTimestampSec(), finish.getTimestampUSec());

        // Taken from the finish event alone, not the merged map, and set before the link keys
        // because appendRootMQGetCountToKey and getGenericTaskKey read it.
        rootMQGetCount = finish.getHorizontalContext().get("RootMQGetCount");
        
        // processBackends copies transactionName and systemName into node-stats groups, so they
        // must be set first. setDataCollectorInfo runs before setParentLinkKey, whose
        // getPrevTaskId call removes PreviousTaskNum from the vertical context, and
        // setParentLinkKey runs before setChildLinkKeys so addChildIfUnique can compare against
        // the parent.
        processBackends(horizontalContext);
        setDataCollectorInfo(verticalContext, horizontalContext);
        setParentLinkKey(start, verticalContext, finish);
        setChildLinkKeys(finish, verticalContext);
        if(log.isTraceEnabled()) log.trace("Created TtapiSpan object: {}", this.toJson());
    }

    /**
     * Builds a zero-length response span from one event: no backends, parent link or child links
     * are derived, and the given span id is stored as RESPONSE_SPAN_ID.
     */
    public TtapiSpan(TtapiEvent inbound, String spanId) {

        HashMap<String, String> verticalContext = new HashMap<>();
        verticalContext.putAll(inbound.getVerticalContext());

        HashMap<String, String> horizontalContext = new HashMap<>();
        horizontalContext.putAll(inbound.getHorizontalContext());

        applicationName = verticalContext.remove("ApplicationName");
        componentName = verticalContext.remove("ComponentName");
        systemName = verticalContext.remove("ServerName");
        String grp = verticalContext.remove("GroupName");
        groupName = null;
        if (grp != null) {
            grp = grp.trim();
            if (!(grp.equals("DEFLTGRP"))) {
                groupName = grp;
            }
        }
        transactionName = verticalContext.get("TransactionName");
        spanCallerType = inbound.getVerticalCallerType();
        uiIgnore = spanCallerType == CallerType.UIIGNORE;

        setInstanaFields(inbound.getHorizontalStitch());
        setResponseSpanId(spanId);

        startTime = TtapiEvent.getTimestampFromSecUsec(inbound.getTimestampSec(), inbound.getTimestampUSec());
        finishTime = startTime;

        setDataCollectorInfo(verticalContext, horizontalContext);

        if(log.isTraceEnabled()) log.trace("Created Response TtapiSpan object: {}", this.toJson());
    }

    @JsonProperty("appd")
    public void setAppDynamHdr(String hdr) {
        this.appDynHdr = hdr;
        this.vendorType = VendorType.A;
    }

    @JsonProperty("instana")
    public void setInstanaHdrs(HashMap<String,String> hdr) {
        // A null or empty map is ignored. A map is kept, as the same reference, only if it has
        // traceparent or all three of X-INSTANA-T, X-INSTANA-S and X-INSTANA-L; otherwise
        // vendorType is left as it was.
        if(hdr != null && hdr.size() > 0) {
            if(hdr.containsKey("traceparent") | (hdr.containsKey("X-INSTANA-T") &&
                    hdr.containsKey("X-INSTANA-S") &&
                    hdr.containsKey("X-INSTANA-L"))) {
                this.instanaHeaders = hdr;
                this.vendorType = VendorType.I;
            } else {
                if(log.isDebugEnabled()) log.debug("{}-{}: Cannot set instana headers when 'traceparent' or 'tracekey'," +
                    " 'spankey', and 'levelkey' are missing: {}",
                    applicationName, startTime, hdr.toString());
            }
        }
    }

    public String toJson() {
        // On a serialization failure the stack trace is printed and an empty string is returned,
        // so toString does not throw for that case.
        String json = "";
        try {
            json = OBJECT_WRITER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson();
    }

    public byte[] toBytes(DefaultCoder fst) {
        // Pass a coder from generateFst so tryConvertFromBytes can read the bytes back with
        // matching registrations.
        return fst.toByteArray(this);
    }

    /**
     * Checks which APM vendor's header data, if any, is present in the horizontal stitch, 
     * and saves those fields in the TtapiSpan object while setting the vendorType field to the 
     * value representing that APM vendor.
     * @param horizontalStitch The log line's horizontal stitch HashMap
     */
    private void updateApmVendorFields(HashMap<String, String> horizontalStitch) {

        //check the AppDynamics header, if that fails, check the Instana headers.
        if(!setAppDynamicsFields(horizontalStitch) && !setInstanaFields(horizontalStitch)) {
            if(log.isTraceEnabled()) log.trace("{}-{}: No APM vendor header found. Stitch: {}", 
                    applicationName, startTime, horizontalStitch.toString());
        } else {
            if(log.isDebugEnabled()) log.debug("{}-{}: APM Vendor ({}) header found.",
                    applicationName, startTime, vendorType.toString());
        }
        
    }

    /**
     * Checks to see if there are AppDynamics headers in the horizontal stitch, and if so,
     * set the AppDynamics fields appropriately and return true.  False is returned if no 
     * AppDynamics headers are present.
     * 
     * @param horizontalStitch the TtapiEvent's horizontal stitch HashMap
     * @return true if AppDynamics headers found, false otherwise.
     */
    private boolean setAppDynamicsFields(HashMap<String, String> horizontalStitch) {
        // Overwrites any earlier value; it is set back to null below when not usable.
        appDynHdr = horizontalStitch.get("Appdynamhdr");

        if (appDynHdr != null && appDynHdr.length()>0 && !appDynHdr.startsWith("sysplex")) {
            //a header in the sysplex format is an MQ link, not AppDynamics data
            vendorType = VendorType.A;
            log.trace("{}-{}: AppDynamics header found: {}", 
                    applicationName, startTime, appDynHdr);
            return true;
        }
        
        // Leaves the field null for a missing, empty or sysplex value; setParentLinkKey reads a
        // sysplex value from the stitch itself.
        appDynHdr = null;
        return false;
    }

    /**
     * Checks to see if there are Instana headers in the horizontal stitch, and if so,
     * set the Instana fields appropriately and return true.  False is returned if no 
     * Instana headers are present, or only some that make no usable set.
     * 
     * @param horizontalStitch the TtapiEvent's horizontal stitch HashMap
     * @return true if Instana headers found, false otherwise.
     */
    private boolean setInstanaFields(HashMap<String, String> horizontalStitch) {
        // Only the five expected keys are copied, empty values are skipped, and entries merge into
        // any headers already held. Example: a stitch with only X-INSTANA-T and tracestate copies
        // two entries, matches neither accepted combination, and is cleared below, returning
        // false.
        for(String expectedHeader : EXPECTED_INSTANA_HEADERS) {
            String headerValue = horizontalStitch.get(expectedHeader);
            if(headerValue != null && headerValue.length() > 0) {
                if(instanaHeaders == null) instanaHeaders = new HashMap<>();
                instanaHeaders.put(expectedHeader, headerValue);
            }
        }
        if(instanaHeaders != null && instanaHeaders.size() > 0) {
            // The size is compared against all five expected keys, so a traceparent-only set is
            // logged as partial but still accepted.
            if(instanaHeaders.size() != EXPECTED_INSTANA_HEADER_COUNT && log.isDebugEnabled()) {
                log.debug("{}-{}: Some but not all instana headers present: {}", 
                        applicationName, startTime, instanaHeaders.toString());
            }

            if(instanaHeaders.containsKey("traceparent")) {
                if(log.isDebugEnabled()) log.debug("{}: Instana header contains traceparent: {}",
                        applicationName, instanaHeaders.get("traceparent"));
            } else if(instanaHeaders.containsKey("X-INSTANA-T") &&
                    instanaHeaders.containsKey("X-INSTANA-S") &&
                    instanaHeaders.containsKey("X-INSTANA-L")) {
                if(log.isDebugEnabled()) log.debug("{}: Instana header contains trace id, " + 
                        "span id, and trace level: {}, {}, {}", 
                        applicationName, 
                        instanaHeaders.get("X-INSTANA-T"),
                        instanaHeaders.get("X-INSTANA-S"),
                        instanaHeaders.get("X-INSTANA-L"));
            } else {
                //we have instanaHeaders but none of the standard key combos are present
                instanaHeaders.clear();
                return false;
            }
            // Reached for traceparent alone or for T, S and L together; any tracestate entry is
            // kept alongside.
            vendorType = VendorType.I;
            if(log.isTraceEnabled()) log.trace("{}-{}: Instana headers found: {}", 
                    applicationName, startTime, instanaHeaders.toString());
            return true;
        } else {
            return false;
        }

    }
    
    /**
     * Processes the backend mq, db2, and imsdb backend components and adds them to {@linkplain #backends}
     * @param horizontalContext the horizontal context of the log.  It contains the backend data that is to be parsed
     */
    private void processBackends(HashMap<String, String> horizontalContext) {
        // Groups come from a HashMap, so backends are added in that map's unspecified iteration
        // order.
        Map<String, Map<String, String>> backendMap = findBackendData(horizontalContext);

        if (backendMap.isEmpty()) {
            log.debug("{}-{}: No backend data found.", applicationName, startTime);
        } else {
            // Any backends already in the list are discarded.
            backends = new ArrayList<>();

            // MQ groups are expanded first, so the loop below sees the expanded entries in place
            // of the originals.
            processMQBackends(backendMap);
            for (Map.Entry<String, Map<String, String>> mapEntry : backendMap.entrySet()) {
                // A group naming a WMQ component without an MQPUT count above zero yields no
                // backend; a missing or unparsable count counts as none.
                if (hasOutboundWmqCall(mapEntry.getValue()) && !hasMqPut(mapEntry.getValue())) {
                    continue;
                }
                // A null result is logged and skipped, and the loop continues with the next group.
                Backend addedBackend = Backend.tryCreateBackend(mapEntry.getValue(), startTime);
                if (addedBackend == null) {
                    log.debug("{}-{}: Error adding backend with map name: {}",
                            applicationName, startTime, mapEntry.getKey());
                } else {
                    log.debug("{}-{}: Adding backend with group: {}",
                            applicationName, startTime, mapEntry.getKey());
                    backends.add(addedBackend);
                }
            }
        }
    }

    private void processMQBackends(Map<String, Map<String, String>> backendMap) {
        // Matching entries are collected into a list first, so the loop can add expanded entries
        // to backendMap and remove the original key without changing the map while its entry set
        // is streamed. Each matching group is replaced by the expand() entries of every MQ that
        // MQFactory.create returns for it.
        backendMap.entrySet().
            stream().
            filter(f -> MQFactory.inspect(f.getValue())).
            collect(Collectors.toList()).
            forEach(n -> {
                String k = n.getKey();
                Map<String, String> v = n.getValue();
                List<MQ> mqs = MQFactory.create(k, v);
                mqs.forEach(m -> {
                    backendMap.putAll(m.expand());
                });
                log.debug("removing original key({}) from backendMap", k);
                backendMap.remove(k);
            });
    }

    /**
     * Finds all of the keys in the horizontal context that are of interest to TT-API,
     * reformats the data, and puts it in a new structure to simplify processing.
     * 
     * @param horizontalContext the horizontal context of the log.  It contains the backend data that is to be parsed
     */
    protected Map<String, Map<String, String>> findBackendData(Map<String,String> horizontalContext) {
        // Result maps a group name to that group's key/value map; keys without a separator land in
        // the Primary group.
        Map<String,Map<String,String>> backendMap = new HashMap<>();
        for(Map.Entry<String, String> entry : horizontalContext.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            String groupedKey = key;
            String group = PRIMARY_GROUP_NAME;
            
            if(key.contains(BACKEND_KEY_SEPARATOR)) {
                // Examples: DB2Stats?G1 gives key DB2Stats in group G1; ?G1 is rejected for its
                // empty key; DB2Stats? is rejected because split drops the trailing empty part and
                // leaves one element; in A?B?C the C part is ignored.
                String[] splitKey = key.split("\\" + BACKEND_KEY_SEPARATOR);
                if(splitKey.length < 2 || splitKey[0].length() == 0) {
                    if(log.isDebugEnabled()) {
                        log.debug("{}-{}: Invalid key in horizontal context: {}", 
                                applicationName, startTime, key);
                    }
                    continue;
                }
                groupedKey = splitKey[0];
                group = splitKey[1];
            } 
            
            // Keys failing isValidKey are skipped, so other context entries never reach Backend.
            if(!isValidKey(groupedKey)) {
                if(log.isDebugEnabled()) {
                    log.debug("{}-{}: Invalid key in horizontal context: {}", 
                            applicationName, startTime, key);
                }
                continue;
            }
            
            BackendNodeType nodeComponent = BackendNodeType.NONE;
            switch(groupedKey) {
            case IMSDB_NODE_STATS:
                nodeComponent = BackendNodeType.IMSDB;
                break;
            case DB2_NODE_STATS:
                nodeComponent = BackendNodeType.DB2;
                break;
            case MQ_NODE_STATS:
                nodeComponent = BackendNodeType.MQ;
                break;
            default:
                break;
            }

            if(nodeComponent != BackendNodeType.NONE) {
                // The group's existing entries are copied first so earlier entries for that group
                // survive; HashMap order decides which entries come first, and a plain
                // ApplicationName entry and a node-stats entry in one group overwrite each other
                // in that order.
                HashMap<String,String> groupMap = new HashMap<>();
                
                if(backendMap.containsKey(group)) {
                    groupMap.putAll(backendMap.get(group));
                } 
                if(nodeComponent == BackendNodeType.IMSDB || nodeComponent == BackendNodeType.DB2) {
                    groupMap.put("ApplicationName", group);
                    // The value is read as fixed-width text and needs at least 21 characters:
                    // characters 0 to 13 become ElapsedTime and 14 to 20 TripsCount.
                    groupMap.put("TripsCount", value.substring(14,21));
                    groupMap.put("ElapsedTime", value.substring(0,14));
                } else if (nodeComponent == BackendNodeType.MQ) {
                    // For MQ the value is joined with the group name, e.g. value Q1 in group G1
                    // gives ApplicationName Q1:G1.
                    groupMap.put("ApplicationName", value + ":" +  group);
                }
                // ComponentName takes the enum name DB2, IMSDB or MQ; transaction and server names
                // come from the span's fields.
                groupMap.put("ComponentName", nodeComponent.toString());
                groupMap.put("TransactionName", transactionName);
                groupMap.put("ServerName", systemName);

                backendMap.put(group, groupMap);
            } else {
                if(groupedKey.contains(IMSDB_CALL_STATS) || groupedKey.contains(DB2_CALL_STATS)) {
                    // Example: DB2Call1 becomes Call1; exactly three characters are dropped
                    // wherever the marker sits in the key, and the stored value is the original
                    // entry's.
                    groupedKey = groupedKey.substring(3);
                }
                if(!backendMap.containsKey(group)) {
                    HashMap<String, String> groupMap = new HashMap<>();
                    backendMap.put(group, groupMap);
                }
                backendMap.get(group).put(groupedKey, horizontalContext.get(key));
            }
        }
        return backendMap;
    }

    private boolean isValidKey(String key) {
        // Accepts the fixed context and stats names, any key DataCollectorMapping.MAP contains,
        // and any key containing IMSCall or DB2Call; everything else is rejected.
        boolean isValid = false;

        switch(key) {
        case "ApplicationName":
        case "ComponentName":
        case "TransactionName":
        case "ServerName":
        case "ElapsedTime":
        case "originID":
        case "RootMQGetCount":
        case IMSDB_NODE_STATS:
        case DB2_NODE_STATS:
        case MQ_NODE_STATS:
        case QUEUE_STATS:
        case PUT_STATS:
        case MQ_SPAN_ID: isValid=true; break;
        default: {
            if(DataCollectorMapping.MAP.containsKey(key)) {
                isValid = true; break;
            } else if(key.contains(IMSDB_CALL_STATS) || key.contains(DB2_CALL_STATS)) {
                isValid = true; break;
            }
            break;
        }
        }
        
        return isValid;
    }

    private void setDataCollectorInfo(HashMap<String, String> verticalContext, HashMap<String, String> horizontalContext) {
        // Each vertical value found under a DataCollectorMapping key is stored under its mapped
        // name; absent keys add nothing.
        for(String key : DataCollectorMapping.KEYS) {
            String value = verticalContext.get(key);
            if(value != null) dataCollectorInfo.put(DataCollectorMapping.MAP.get(key), value);
        }
        // AbendCode is taken only for IMS spans and removed from the horizontal copy;
        // processBackends has already run, so the removal doesn't change the backends.
        if(spanCallerType == CallerType.IMS && horizontalContext.containsKey("AbendCode")) {
            dataCollectorInfo.put(DataCollectorMapping.MAP.get("AbendCode"),
                    horizontalContext.get("AbendCode"));
            horizontalContext.remove("AbendCode");
        }
        if(spanCallerType == CallerType.CICS) {
            // For CICS spans the first key starting with TripsCount in the whole horizontal
            // context supplies the count; -1 means none or unparsable and adds nothing, while 0 is
            // recorded.
            int mqPutCount = getMqPutCount(horizontalContext);
            if (mqPutCount >=0) {
                dataCollectorInfo.put(DataCollectorMapping.MAP.get("PutCount"), String.valueOf(mqPutCount));
            }
        }
        // All four uow lists must be present and the other lists need at least as many parts as
        // there are program names. Only the CICS return list keeps trailing empty parts, via limit
        // -1. Example: names P1?P2, times 5?7, CTG returns 0?0, CICS returns 4? give Call 00001 as
        // P1, 5 ms, 0, 4 and Call 00002 as P2, 7 ms, 0, N/A.
        if(verticalContext.containsKey("uowProgramNames") && verticalContext.containsKey("uowElapsedTimes") &&
                verticalContext.containsKey("uowCtgReturns") && verticalContext.containsKey("uowCicsReturns")) {
            String[] progNames = verticalContext.get("uowProgramNames").split("\\?");
            String[] elapsedTimes = verticalContext.get("uowElapsedTimes").split("\\?");
            String[] ctgReturns = verticalContext.get("uowCtgReturns").split("\\?");
            String[] cicsReturns = verticalContext.get("uowCicsReturns").split("\\?", -1);

            for(int i = 0; i < progNames.length; i++) {
                String cicsRc = cicsReturns[i];
                cicsRc = cicsRc.length() != 0 ? cicsRc : "N/A";

                String dcVal = String.format("Program: %s, Elapsed Time: %s ms, CTG Return code: %s, CICS Return code: %s",
                        progNames[i], elapsedTimes[i], ctgReturns[i], cicsRc);
                // Numbering starts at 1 and is zero-padded to five digits, which keeps the keys in
                // call order when sorted as text.
                dataCollectorInfo.put(String.format("Call %05d", i+1), dcVal);
                if(log.isDebugEnabled()) log.debug("{}-{}: Added CTG DataCollector call: {} --> {}", 
                        applicationName, startTime, i, dcVal);
            }
        }
    }

    private void setParentLinkKey(TtapiEvent startEvent, HashMap<String, String> verticalContext, TtapiEvent finishEvent){
        // Sources are tried in a fixed order and the first match wins: vendor headers (no parent),
        // then for CICS spans an InboundFilter D-type link, a five-part sysplex header M-type
        // link, a non-mirror previous-task A-type link, then for any span a non-empty horizontal
        // link as an L-type key.
        if(vendorType != VendorType.N) {
            //no parent link is kept when APM vendor headers are present
            parentLinkKey = null;
            treeRoot = true;
        } else {
            if(spanCallerType == CallerType.CICS) {
                // The stitch value's bytes in the platform default charset form the key, matching
                // how setChildLinkKeys encodes OutboundFilter.
                String dtpStitch = startEvent.getHorizontalStitch().get("InboundFilter");
                if(dtpStitch != null) {
                    log.debug("{}-{}: Found DTP parent link: {}", applicationName, startTime, dtpStitch);
                    parentLinkKey = new MissingKey(
                            dtpStitch.getBytes(), 
                            MissingKey.KeyType.D,
                            startTime,
                            finishTime
                            );
                    return;
                }

                String appdHdr = startEvent.getHorizontalStitch().get("Appdynamhdr");
                // Example: sysplex:S1, applname:A1, datetime:100, tranid:T1, uowid:U1234567
                // becomes sysplex:S1-applname:A1-datetime:100-tranid:T1-uowid:U123; the last four
                // uow characters are always dropped, so that part needs at least four.
                // setChildLinkKeys builds its M-type keys in this same labelled form.
                if(appdHdr != null && appdHdr.startsWith("sysplex")) {
                    String[] splitData = appdHdr.split(",");
                    if(splitData.length == 5) {
                        /* build key: sysplex-applname-datetimestamp-tranid-uowid
                         */
                        StringBuilder mqKeyBuilder = new StringBuilder();
                        mqKeyBuilder.append(splitData[0].trim());
                        mqKeyBuilder.append("-");
                        mqKeyBuilder.append(splitData[1].trim());
                        mqKeyBuilder.append("-");
                        mqKeyBuilder.append(splitData[2].trim());
                        mqKeyBuilder.append("-");
                        mqKeyBuilder.append(splitData[3].trim());
                        mqKeyBuilder.append("-");
                        String fullUow = splitData[4].trim();
                        mqKeyBuilder.append(fullUow.substring(0, fullUow.length()-4));
                        byte[] mqKey = mqKeyBuilder.toString().getBytes();
                        
                        if(log.isDebugEnabled()) log.debug("{}-{}: Adding parent CICS to MQ Link: {}", 
                                applicationName, startTime, LogUtil.byteArrayToHexString(mqKey));

                        parentLinkKey = new MissingKey(
                                mqKey,
                                MissingKey.KeyType.M,
                                startTime,
                                finishTime
                                );
                        treeRoot = true;
                        return;
                        
                    } else {
                        // Any other part count is ignored and falls through to the async and
                        // horizontal checks.
                        log.debug("{}-{}: Ignoring invalid header format: {}", 
                                applicationName, startTime, appdHdr);
                    }
                }
                
                // getPrevTaskId removes PreviousTaskNum on first call and caches it, so
                // isMirrorEvent still sees the value; a previous task number of zero marks a
                // mirror event, which gets no async parent.
                if(getPrevTaskId(verticalContext) != null && !isMirrorEvent(verticalContext)) {
                    if(log.isDebugEnabled()) log.debug("{}-{}: Found CICS Async parent link: {}",
                            applicationName, startTime, LogUtil.byteArrayToHexString(getPrevTaskKey(verticalContext)));
                    parentLinkKey = new MissingKey(
                            getPrevTaskKey(verticalContext),
                            MissingKey.KeyType.A,
                            startTime,
                            finishTime
                            );
                    treeRoot = true;
                    return;
                }
            }

            // Non-CICS spans come straight here. The L-type key is the start event's horizontal
            // key with RootMQGetCount appended, as in setChildLinkKeys, and treeRoot stays false.
            if(startEvent.getHorizontalLink() != null &&
                    startEvent.getHorizontalLink().length() != 0) {
                byte[] horizontalKey = appendRootMQGetCountToKey(
                        startEvent.getHorizontalKey(),
                        startEvent.getHorizontalCallerType(),
                        finishEvent);
                if(log.isDebugEnabled()) log.debug("{}-{}: Using horizontal parent link: {}",
                        applicationName, startTime, LogUtil.byteArrayToHexString(horizontalKey));
                parentLinkKey = new MissingKey(
                        horizontalKey,
                        MissingKey.KeyType.L,
                        startTime,
                        finishTime
                        );
            } else {
                log.debug("{}-{}: ({}) No APM vendor data and no link to a parent event.",
                        applicationName, startTime, transactionName);
                parentLinkKey = null;
            }
        }
    }
    
    private boolean hasMqPut(Map<String,String> backendMapEntry) {
        // True only for a parsed count above zero; -1 from a missing or bad count and 0 both give
        // false.
        int mqPutCount = getMqPutCount(backendMapEntry);
        log.debug("{}-{}: MQPUT Count = {}", applicationName, startTime, mqPutCount);
        return mqPutCount > 0;
    }
    
    private int getMqPutCount(Map<String,String> backendMapEntry){
        String tripsCount = null;
        // Takes the first key starting with TripsCount; with several, HashMap order decides.
        // Examples: 3:2 gives 2, 3: 2 gives 2 after trimming, 5 gives -1, 3:x gives -1 plus a
        // debug line.
        for(String key : backendMapEntry.keySet()) {
            if (key.startsWith("TripsCount")) {
                tripsCount = backendMapEntry.get(key);
                break;
            }
        }
        if(tripsCount != null) {
            String[] tripsValues = tripsCount.split(":", 2);
            try{
                if(tripsValues.length > 1  && tripsValues[1] != null) {
                    return Integer.parseInt(tripsValues[1].trim());
                }
            } catch (NumberFormatException e) {
                log.debug("{}-{}: Invalid MQPUT count, '{}' could not be parsed as an int",
                        applicationName, startTime, tripsValues[1]);
            }
        }
            return -1;
            
    }

    private void setChildLinkKeys(TtapiEvent finishedEvent, HashMap<String, String> verticalContext) {
        // CICS spans can add up to three extra child links; any span whose finish event has a
        // horizontal link also gets an L-type one, and all go through addChildIfUnique.
        if(spanCallerType == CallerType.CICS) {
            String outboundFilter = verticalContext.get("OutboundFilter");
            if(outboundFilter != null) {
                log.debug("{}-{}: Adding child DTP Link: {}",
                        applicationName, startTime, outboundFilter);
                MissingKey mk = new MissingKey(
                        outboundFilter.getBytes(),
                        MissingKey.KeyType.D,
                        startTime,
                        finishTime
                        );
                addChildIfUnique(mk);
            }
            // TransactionId serves as the task id; the cached key is padded as in
            // getGenericTaskKey and ends with RootMQGetCount when present.
            if(getTaskId(verticalContext) != null) {
                byte[] taskKey = getTaskKey(verticalContext);
                if(log.isDebugEnabled()) log.debug("{}-{}: Adding child CICS Async Link: {}", 
                        applicationName, startTime, LogUtil.byteArrayToHexString(taskKey));

                MissingKey mk = new MissingKey(
                        taskKey,
                        MissingKey.KeyType.A,
                        startTime,
                        finishTime
                        );
                addChildIfUnique(mk);
            }
            // The WMQ check reads the finish event's own horizontal context. The key needs
            // systemName, applicationName and the TransactionId and uowidchar vertical entries
            // non-null, with uowidchar at least four characters; systemName PLX/SYS1 contributes
            // PLX, and the datetime part is the seconds string from
            // TtapiEvent.getStringSecFromTimestamp.
            if(hasOutboundWmqCall(finishedEvent.getHorizontalContext())) {
                /* build key: sysplex-applname-datetimestamp-tranid-uowid
                 */
                StringBuilder mqKeyBuilder = new StringBuilder();
                mqKeyBuilder.append("sysplex:");
                mqKeyBuilder.append(systemName.split("/")[0].trim());
                mqKeyBuilder.append("-");
                mqKeyBuilder.append("applname:");
                mqKeyBuilder.append(applicationName.trim());
                mqKeyBuilder.append("-");
                mqKeyBuilder.append("datetime:");
                mqKeyBuilder.append(TtapiEvent.getStringSecFromTimestamp(startTime));
                mqKeyBuilder.append("-");
                mqKeyBuilder.append("tranid:");
                mqKeyBuilder.append(verticalContext.get("TransactionId").trim());
                mqKeyBuilder.append("-");
                mqKeyBuilder.append("uowid:");
                String fullUow = verticalContext.get("uowidchar").trim();
                mqKeyBuilder.append(fullUow.substring(0, fullUow.length()-4));
                byte[] mqKey = mqKeyBuilder.toString().getBytes();                
                if(log.isDebugEnabled()) log.debug("{}-{}: Adding child CICS to MQ Link: {}", 
                        applicationName, startTime, LogUtil.byteArrayToHexString(mqKey));

                MissingKey mk = new MissingKey(
                        mqKey,
                        MissingKey.KeyType.M,
                        startTime,
                        finishTime
                        );
                addChildIfUnique(mk);
            }
        }
        // Here only a null horizontal link is skipped; an empty one still produces a key, and the
        // finish event's caller type is passed.
        if(finishedEvent.getHorizontalLink() != null) {
            byte[] horizontalKey = appendRootMQGetCountToKey(
                    finishedEvent.getHorizontalKey(), 
                    finishedEvent.getHorizontalCallerType(),
                    finishedEvent);
            if(log.isDebugEnabled()) log.debug("{}-{}: Adding child Horizontal Link: {}",
                    applicationName, startTime, LogUtil.byteArrayToHexString(horizontalKey));
            MissingKey mk = new MissingKey(
                    horizontalKey,
                    MissingKey.KeyType.L,
                    startTime,
                    finishTime
                    );
                addChildIfUnique(mk);
        }
    }

    private void addChildIfUnique(MissingKey childLink) {
        // Only the parent is compared, so children are not filtered against each other.
        if(parentLinkKey != null && Arrays.equals(parentLinkKey.getKey(), 
                childLink.getKey())) {
            if(log.isDebugEnabled()) log.debug("{}-{}: Skipping adding child link, " + 
                    "matches parent: {}", applicationName, startTime, 
                    LogUtil.byteArrayToHexString(childLink.getKey()));
        } else {
            childLinkKeys.add(childLink);
        }

    }

    /**
     * Appends the span's RootMQGetCount (or 00 if absent) to the given horizontal key.
     * 
     * @param preHorizontalKey The horizontal key to extend.
     * @param type The caller type written in place of a removed sequence number.
     * @param finishedEvent The finished TtapiEvent.
     * @return the horizontal key with two trailing bytes holding the RootMQGetCount
     */
    private byte[] appendRootMQGetCountToKey(byte[] preHorizontalKey, CallerType type, TtapiEvent finishedEvent) {
        byte[] horizontalKey;
        // When sequence numbers are kept and a count exists, the key keeps its length: its last
        // three bytes become the caller type byte and two count bytes. Otherwise two bytes are
        // appended. Example: a 20-byte key with count 7 stays 20 bytes with byte 17 the type and
        // bytes 18 and 19 as 0x00 0x07; otherwise it becomes 22 bytes ending 0x00 0x07.
        if(!TtapiEvent.getRemoveSequenceNumber() && this.rootMQGetCount != null) {
            //RootMQGetCount can only be appended if the key (has previously) had the sequence number removed
            log.trace("Manually removing sequence number for RootMQGetCount appending");
            horizontalKey = new byte[preHorizontalKey.length];
            System.arraycopy(preHorizontalKey, 0, horizontalKey, 0, preHorizontalKey.length-3);
            horizontalKey[horizontalKey.length-3] = (byte)type.getType();
        } else { 
            //extend the key by two bytes for the count
            horizontalKey = new byte[preHorizontalKey.length + 2];
            System.arraycopy(preHorizontalKey, 0, horizontalKey, 0, preHorizontalKey.length);
        }

        // The count is written big-endian in two bytes, keeping only its low 16 bits: 300 gives
        // 0x01 0x2C and 65536 gives 0x00 0x00. A parse failure leaves both bytes zero, since new
        // arrays start zeroed.
        int linkBoundary = horizontalKey.length-2;
        if(rootMQGetCount != null) {
            try {
                int count = Integer.parseInt(rootMQGetCount);
                horizontalKey[linkBoundary]   = (byte) (count >>> 8);
                horizontalKey[linkBoundary+1] = (byte) (count);
                log.debug("Appended RootMQGetCount {} to horizontal key", count);
            } catch (NumberFormatException e) {
                log.error("Invalid RootMQGetCount value: {}, linking using horizontal key will not work", 
                        rootMQGetCount);
            }
        } else {
            //no RootMQGetCount field, use 0
            log.trace("Appended 00 to horizontal key");
            horizontalKey[linkBoundary]   = 0;
            horizontalKey[linkBoundary+1] = 0;
        }

        return horizontalKey;
    }

    public void setIntermediate(boolean intermediate) {
        this.intermediate = intermediate;
    }

    public void setResponseSpanId(String spanId) {
        // Both setters need instanaHeaders non-null; their entries show in JSON only while
        // vendorType is I.
        instanaHeaders.put("RESPONSE_SPAN_ID", spanId);
    }

    public void setIntermediateParentId(String parentId) {
        instanaHeaders.put("INTERMEDIATE_PARENT_ID", parentId);
    }

    @JsonIgnore
    public byte[] getTaskKey(HashMap<String, String> verticalContext) {
        // Computed once per span and cached; later calls return the cached key whatever map is
        // passed, and getPrevTaskKey caches the same way.
        if(taskKey == null || taskKey.length < 1) {
            taskKey = getGenericTaskKey(getTaskId(verticalContext), verticalContext);
        }
        return taskKey;
    }

    @JsonIgnore
    public byte[] getPrevTaskKey(HashMap<String, String> verticalContext) {
        if(previousTaskKey == null || previousTaskKey.length < 1) {
            previousTaskKey = getGenericTaskKey(getPrevTaskId(verticalContext), verticalContext);
        }
        return previousTaskKey;
    }

    @JsonIgnore
    private byte[] getGenericTaskKey(String taskId, HashMap<String, String> verticalContext) {

        if(taskId == null) {
            log.debug("{}-{}: getTaskKey() or getPrevTaskKey() called for event and was missing necessary Task ID: {}", 
                    applicationName, startTime, verticalContext);
            taskId = "";
        }
        
        String key;
        // The task id is padded with leading zeros to ten characters, e.g. "1234" becomes
        // "0000001234" and a missing id gives "0000000000"; an id of ten or more characters is
        // kept as it is. The application name, system name and, when present, RootMQGetCount
        // follow.
        if (rootMQGetCount != null) {
            // Example: id 1234, application APP, system PLX/SYS1 and count 2 give
            // 0000001234APPPLX/SYS12 as default-charset bytes; a null name is concatenated as the
            // text null.
            key = "0".repeat(Math.max(0, 10 - taskId.length())) + taskId + applicationName + systemName + rootMQGetCount;
        } else {
            key = "0".repeat(Math.max(0, 10 - taskId.length())) + taskId + applicationName + systemName;
        }
        return key.getBytes();
    }

    @JsonIgnore
    public String getTaskId(HashMap<String, String> verticalContext) {
        if(taskId == null) {
            // TransactionId is read without removal; a null result leaves the field null, so the
            // next call looks again.
            taskId = verticalContext.get("TransactionId");
        }
        return taskId;
    }

    @JsonIgnore
    public String getPrevTaskId(HashMap<String, String> verticalContext) {
        if(previousTaskId == null) {
            // Removing PreviousTaskNum means only the first call finds it in the map; the cached
            // field answers later calls.
            previousTaskId = verticalContext.remove("PreviousTaskNum");
        }
        return previousTaskId;
    }

    @JsonIgnore
    public boolean isMirrorEvent(HashMap<String, String> verticalContext) {
        String prevTaskId = getPrevTaskId(verticalContext);
        if(prevTaskId == null) {
            return false;
        }
        try {
            // Any numeric form of zero counts, so 0000 is a mirror event; 0012 and non-numeric
            // values are not.
            return Integer.parseInt(prevTaskId) == 0;
        } catch (NumberFormatException e) {
            log.debug("{}-{}: PreviousTaskNumber ({}) was in an invalid format.", 
                    applicationName, startTime, prevTaskId);
            return false;
        }
    }

    private boolean hasOutboundWmqCall(Map<String, String> backendMapEntry) {
        // Keys are matched by prefix, so grouped entries such as ComponentName?G1 in a raw
        // horizontal context are found as well as the plain ComponentName key in a backend group
        // map.
        for(Map.Entry<String, String> entry : backendMapEntry.entrySet()) {
            if(entry.getKey().startsWith("ComponentName") &&
                    entry.getValue().equals("WMQ")) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public String getLpar() {
        // systemName is split on slashes: PLX/SYS1 gives SYS1 here and PLX from getSysplex;
        // without a slash both return null.
        if(systemName != null && systemName.contains("/")) {
            String[] entity = systemName.split("/");
            return entity[entity.length-1];
        } else {
            log.debug("Failed to get LPAR name, was null");
            return null;
        }
    }

    @JsonIgnore
    public String getSysplex() {
        if( systemName != null && systemName.contains("/")) {
            String[] entity = systemName.split("/");
            return entity[0];
        } else {
            log.debug("Failed to get Sysplex name, was null");
            return null;
        }
    }

    @JsonProperty("v")
    public VendorType getVendorType() {
        return vendorType;
    }

    @JsonProperty("appd")
    public String getAppDynHdr() {
        // Returning null for other vendor types, together with NON_NULL, leaves appd out of the
        // JSON.
        if(vendorType != VendorType.A) {
            return null;
        } else {
            return appDynHdr;
        }
    }

    @JsonProperty("instana")
    public HashMap<String,String> getInstanaHdrs() {
        if(vendorType != VendorType.I) {
            return null;
        } else {
            return instanaHeaders;
        }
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

    @JsonProperty("f")
    public long getFinishTime() {
        return finishTime;
    }

    @JsonProperty("b")
    public ArrayList<Backend> getBackends() {
        return backends;
    }

    @JsonProperty("d")
    public HashMap<String, String> getDataCollectorInfo() {
        return dataCollectorInfo;
    }

    @JsonProperty("u")
    public boolean getUiIgnore() {
        return uiIgnore;
    }

    @JsonProperty("pl")
    public MissingKey getParentLinkKey() {
        return parentLinkKey;
    }

    @JsonProperty("cl")
    public ArrayList<MissingKey> getChildLinkKeys() {
        return childLinkKeys;
    }

    @JsonProperty("b")
    public void setBackends(ArrayList<Backend> backends) {
        this.backends = backends;
    }

    @JsonProperty("i")
    public boolean getIntermediate() {
        return intermediate;
    }

    @JsonProperty("tree")
    public boolean isTreeRoot() {
        return treeRoot;
    }

}
