/*
 * Decides whether a collected WMQ field map is usable and builds MQ records from it. inspect()
 * only checks the component name and that QueueStat and PutStat keys exist. create() then runs
 * stricter per-type validation and can return an OutboundMQ, a TerminatingMQ, both or neither. The
 * static check helpers are also used by OutboundMQ and TerminatingMQ when they expand. The
 * isBackend*Mq methods classify an already built Backend by which display-named fields it has.
 */
package com.ibm.zapm.utility.data.backends.mq;

import com.ibm.zapm.utility.data.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MQFactory {
    private MQFactory() {}
    private static Logger log = LogManager.getLogger(MQFactory.class);
    
    private static final List<String> MIN_REQ_FIELDS = Arrays.asList(
        "QueueStat",
        "PutStat"
    );    
    
    private static final List<String> OUTBOUND_REQ_FIELDS = Arrays.asList(
        "QueueStat",
        "MQSpanId",
        "PutStat",
        "ElapsedTime",
        "TripsCount"
    );
    
    private static final List<String> TERMINATING_REQ_FIELDS = Arrays.asList(
        "QueueStat",
        "PutStat",
        "TripsCount"
    );
    
    /**
     * Returns false for a missing or non-WMQ ComponentName; for WMQ only key presence is tested,
     * so empty values still pass.
     */
    public static boolean inspect(Map<String, String> map) {
        boolean hasMinimumData = false;
        String component = map.get("ComponentName");
        
        if(component != null && component.equals(MQ.COMPONENT_NAME)) {
            hasMinimumData = map.keySet().containsAll(MIN_REQ_FIELDS);   
        }

        return hasMinimumData;
    }
    
    /**
     * Outbound validation needs every terminating field plus MQSpanId and ElapsedTime, and its
     * value checks are stricter. Any map valid for OutboundMQ is therefore also valid for
     * TerminatingMQ, so the result is empty, one TerminatingMQ, or an OutboundMQ followed by a
     * TerminatingMQ. Each record copies the map.
     */
    public static List<MQ> create(String key, Map<String, String> map) {
        log.trace("---> enter create");

        List<MQ> queues = new ArrayList<MQ>();

        //validate fields for OutboundMQ
        boolean validOutboundMQ = validateOutboundMQ(map);
        if(validOutboundMQ) {
            queues.add(new OutboundMQ(key, map));
        }
        
        //validate fields for TerminatingMQ
        boolean validTerminatingMQ = validateTerminatingMQ(map);
        if(validTerminatingMQ) {
            queues.add(new TerminatingMQ(key, map));
        }
        
        return queues;
    }

    /**
     * PutStat only has to be non-null here, so an empty string passes.
     */
    private static boolean validateTerminatingMQ(Map<String, String> map) {
        String queueStat = map.get("QueueStat");
        String putStat = map.get("PutStat");
        
        boolean hasRequiredFields = map.keySet().containsAll(TERMINATING_REQ_FIELDS);
        boolean hasValidQueueStat = checkQueueStat(queueStat);
        boolean hasValidPutStat = checkTerminatingMQPutStat(putStat);
        
        return hasRequiredFields && hasValidPutStat && hasValidQueueStat;
    }    
    
    private static boolean validateOutboundMQ(Map<String, String> map) {
        String mqSpanId = map.get("MQSpanId");
        String queueStat = map.get("QueueStat");
        String putStat = map.get("PutStat");
        
        boolean hasRequiredFields = map.keySet().containsAll(OUTBOUND_REQ_FIELDS);
        boolean hasValidMQSpanId = checkMqSpanId(mqSpanId);
        boolean hasValidQueueStat = checkQueueStat(queueStat);
        boolean hasValidPutStat = checkOutboundMQPutStat(putStat);
        
        return hasRequiredFields && hasValidMQSpanId && hasValidPutStat && hasValidQueueStat;
    }
    
    /**
     * Divides the total from Backend.parseElapsedTime by the put count, truncating; e.g.
     * TripsCount ending ':4' with 1000 microseconds gives 250. A zero count throws
     * ArithmeticException, and a non-numeric tail throws NumberFormatException.
     */
    static String avgElapsedTimeFromTripsCountElapsedTime(String tripsCount, String elapsedTime) {
        //the value after the last colon is the put count
        int putCount = Integer.parseInt(tripsCount.substring(tripsCount.lastIndexOf(":") + 1).trim());
        Long elapsedTimeUSec = Backend.parseElapsedTime(elapsedTime, false);
        long avgDuration = elapsedTimeUSec / putCount;
        return Backend.convertElapsedTimeToStringFromUSec(avgDuration);
    }
    
    static boolean checkString(String input) {
        return (input != null) && !input.isEmpty();
    }

    private static boolean checkOutboundMQPutStat(String putStat) {
        if(checkString(putStat)) {
           // A whitespace-only value splits to an empty array and is rejected.
           return putStat.split("\\s+").length != 0;
        }
        return false;
    }
    
    private static boolean checkTerminatingMQPutStat(String putStat) {
        return putStat != null;
    }
    
    /**
     * QueueStat is a flat list of name, get-count and put-count triples: 'Q1 5 2 Q2 3 1' gives six
     * tokens and passes. Leading whitespace adds an empty first token, so ' Q1 5 2' counts four
     * and fails.
     */
    static boolean checkQueueStat(String queueStat) {
        if(!checkString(queueStat)) { return false; }

        String[] qs = queueStat.split("\\s+");
        boolean valid = true;
        if(qs.length % 3 != 0) {
            log.error("{} does not match expected format. Expects %3==0 after split on one or more space-literal, actual: {}"
                      , "QueueStat", queueStat);

            valid = false;
        }
        return valid;
    }
    
    /**
     * A length other than 16 is logged, but only lengths under 12 are refused, so a 14-character
     * id still validates.
     */
    private static boolean checkMqSpanId(String mqSpanId) {
        if(!checkString(mqSpanId)) { return false; }

        if(mqSpanId.length() != 16) {
            log.error("{} length is invalid. Expects len(16), actual len({}). {}:{}"
                      , "MQSpanId"
                      , mqSpanId.length()
                      , "MQSpanId"
                      , mqSpanId);
            // OutboundMQ keeps the first 12 characters, so a shorter id can't be expanded.
            return mqSpanId.length() >= 12;
        }
        return true;
    }
    
    /**
     * Reads a built Backend's display-named fields ('MQ Span Id', 'Queue Name', 'Put Count'), not
     * the raw keys used by create(). Outbound needs all three. A null component name throws
     * NullPointerException.
     */
    public static boolean isBackendOutboundMq(Backend backend) {
        /*
         WMQ Component
         MQ Span Id -> defined
         Queue Name -> defined
         Put Count -> defined
         */
       boolean isWMQ = backend.getComponentName().equals("WMQ");
       boolean mqSpanIdIsNull = backend.getDataCollectorInfo().get("MQ Span Id") == null;
       boolean queueNameIsNull = backend.getDataCollectorInfo().get("Queue Name") == null;
       boolean putCountIsNull = backend.getDataCollectorInfo().get("Put Count") == null;
       
       return (isWMQ && !mqSpanIdIsNull && !queueNameIsNull && !putCountIsNull);
    }
    
    /**
     * Differs from the outbound check only in requiring MQ Span Id to be absent, so the two never
     * both match.
     */
    public static boolean isBackendTerminatingMq(Backend backend) {
        /*
         WMQ Component
         MQ Span Id -> undefined
         Queue Name -> defined
         Put Count -> defined
         */
       boolean isWMQ = backend.getComponentName().equals("WMQ");
       boolean mqSpanIdIsNull = backend.getDataCollectorInfo().get("MQ Span Id") == null;
       boolean queueNameIsNull = backend.getDataCollectorInfo().get("Queue Name") == null;
       boolean putCountIsNull = backend.getDataCollectorInfo().get("Put Count") == null;
       
       return (isWMQ && mqSpanIdIsNull && !queueNameIsNull && !putCountIsNull);
    }
    
    /**
     * A WMQ backend with some but not all three fields matches none of the three checks.
     */
    public static boolean isBackendLegacyMq(Backend backend) {
        /*
         WMQ Component
         MQ Span Id -> undefined
         Queue Name -> undefined
         Put Count -> undefined
         */
       boolean isWMQ = backend.getComponentName().equals("WMQ");
       boolean mqSpanIdIsNull = backend.getDataCollectorInfo().get("MQ Span Id") == null;
       boolean queueNameIsNull = backend.getDataCollectorInfo().get("Queue Name") == null;
       boolean putCountIsNull = backend.getDataCollectorInfo().get("Put Count") == null;
       
       return (isWMQ && mqSpanIdIsNull && queueNameIsNull && putCountIsNull);
    }
}
