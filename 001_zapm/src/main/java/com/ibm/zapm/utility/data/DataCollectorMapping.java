/*
 * Holds the static field tables that Backend.tryCreateBackend uses to decide which input record
 * fields to keep and under what name. MAP renames general CICS, WMB, z/OS Connect and MQ fields to
 * readable labels. SMFDB2MAP lists SMF DB2 fields that keep their own names. KEYS and SMFDB2KEYS
 * expose the two key sets. All four are filled once, in the static initializer, when the class
 * first loads, and every caller shares them.
 */
package com.ibm.zapm.utility.data;

import java.util.HashMap;
import java.util.Set;

public class DataCollectorMapping {
    /**
     * Private so the class cannot be instantiated; it only carries the static tables.
     */
    private DataCollectorMapping() {
    }

    /**
     * Each key is a field name in the incoming map, matched exactly and case-sensitively. Each
     * value is the key stored in Backend's dataCollectorInfo, and so in its JSON d object. Because
     * the map is a mutable static, any change affects every later Backend.
     */
    protected static final HashMap<String, String> MAP = new HashMap<String, String>();

    protected static final HashMap<String, String> SMFDB2MAP = new HashMap<String, String>();

    /**
     * Taken with keySet, so these are live views of the maps, not snapshots; adding to a map also
     * grows its set.
     */
    protected static final Set<String> KEYS;

    protected static final Set<String> SMFDB2KEYS;

    static {

        // CICS
        MAP.put("TripsCount"        , "Call Count");
        // TransactionName is read twice: tryCreateBackend stores it as the transaction name, and
        // on the non-SMF path this entry also copies it into dataCollectorInfo as Transaction
        // Name.
        MAP.put("TransactionId"     , "Task Number");
        MAP.put("TransactionName"   , "Transaction Name");
        MAP.put("InboundTransaction", "Inbound Caller");
        // The lowercase u must match the input key as written; an input key spelled UserID would
        // not be picked up.
        MAP.put("userID"            , "User ID");
        MAP.put("AbendCode"         , "Abend Code");
        MAP.put("CTGReturnCode"     , "CTG Return Code");
        MAP.put("CICSReturnCode"    , "CICS Return Code");

        // WMB
        MAP.put("uowidchar"         , "Unit of Work ID");

        // zCEE
        MAP.put("ReqID"             , "Request ID");
        MAP.put("ApiName"           , "API Name");
        MAP.put("SvcName"           , "Service Name");
        MAP.put("Method"            , "HTTP Method");
        MAP.put("ReqPayLen"         , "Request Payload Length");
        MAP.put("RspPayLen"         , "Response Payload Length");
        MAP.put("ZceeCorr"          , "z/OS Connect Correlator");
	MAP.put("EventKey"          , "Event Key");

        // MQ
        MAP.put("MsgId"             , "Message ID");
        MAP.put("CorrelId"          , "Correlation ID");
        MAP.put("PutDate"           , "Put Date");
        MAP.put("PutTime"           , "Put Time");
        MAP.put("PutCount"           , "Put Count");
        MAP.put("QueueName"         , "Queue Name");
        MAP.put("MQSpanId"          , "MQ Span Id");
        // Unlike the other entries here, this label is the same as the input key.
        MAP.put("ErrCode"           , "ErrCode");

        // DB2 SMF 102
        SMFDB2MAP.put("DB2_SMF_TYPE",              "DB2_SMF_TYPE");
        // Each SMF entry maps a name to itself, so the map works as an allow-list:
        // tryCreateBackend copies only these fields from an SmfProducer record and keeps their
        // original names.
        SMFDB2MAP.put("QWHCPLAN",                  "QWHCPLAN");
        SMFDB2MAP.put("Q8ACAWTL",                  "Q8ACAWTL");
        SMFDB2MAP.put("Q8ACAWTI",                  "Q8ACAWTI");
        SMFDB2MAP.put("Q8ACAJST",                  "Q8ACAJST");
        SMFDB2MAP.put("Q8ACASC",                   "Q8ACASC");
        SMFDB2MAP.put("QWHSSSID",                  "QWHSSSID");
        SMFDB2MAP.put("QWHSSID",                   "QWHSSID");
        SMFDB2MAP.put("QW0172IT",                  "QW0172IT");
        SMFDB2MAP.put("QW0172NR",                  "QW0172NR");
        SMFDB2MAP.put("QW0172TD",                  "QW0172TD");
        SMFDB2MAP.put("QW0172HJ",                  "QW0172HJ");
        SMFDB2MAP.put("QW0172WJ",                  "QW0172WJ");
        SMFDB2MAP.put("QW0172WB",                  "QW0172WB");
        SMFDB2MAP.put("QW0172WP",                  "QW0172WP");
        SMFDB2MAP.put("QW0172WR",                  "QW0172WR");
        SMFDB2MAP.put("QW0172WN",                  "QW0172WN");
        SMFDB2MAP.put("QW0172WL",                  "QW0172WL");
        SMFDB2MAP.put("QW0172WO",                  "QW0172WO");
        SMFDB2MAP.put("QW0172WI",                  "QW0172WI");
        SMFDB2MAP.put("QW0172WD",                  "QW0172WD");
        SMFDB2MAP.put("QW0172WS",                  "QW0172WS");
        SMFDB2MAP.put("QW0172WO",                  "QW0172WO");
        SMFDB2MAP.put("QW0172Q5",                  "QW0172Q5");
        SMFDB2MAP.put("QW0172Q6",                  "QW0172Q6");
        SMFDB2MAP.put("QW0172Q7",                  "QW0172Q7");
        SMFDB2MAP.put("QW0172Q8",                  "QW0172Q8");
        SMFDB2MAP.put("QW0172WZ",                  "QW0172WZ");
        SMFDB2MAP.put("QW0172WY",                  "QW0172WY");
        SMFDB2MAP.put("QW0172AS",                  "QW0172AS");
        SMFDB2MAP.put("QW0172UW",                  "QW0172UW");
        SMFDB2MAP.put("QW0172WE",                  "QW0172WE");
        SMFDB2MAP.put("QW0172WF",                  "QW0172WF");
        SMFDB2MAP.put("QW0172WA",                  "QW0172WA");
        SMFDB2MAP.put("QW0172WG",                  "QW0172WG");
	// SMF 102
	SMFDB2MAP.put("QW0172HB",                  "QW0172HB");
	SMFDB2MAP.put("QW0172HP",                  "QW0172HP");
	SMFDB2MAP.put("QW0172HR",                  "QW0172HR");
	SMFDB2MAP.put("QW0172HN",                  "QW0172HN");
	SMFDB2MAP.put("QW0172HL",                  "QW0172HL");
	SMFDB2MAP.put("QW0172HO",                  "QW0172HO");
	SMFDB2MAP.put("QW0172HI",                  "QW0172HI");
	SMFDB2MAP.put("QW0172HD",                  "QW0172HD");
	SMFDB2MAP.put("QW0172HS",                  "QW0172HS");
	SMFDB2MAP.put("QW0172HO",                  "QW0172HO");
	SMFDB2MAP.put("QW0172Q1",                  "QW0172Q1");
	SMFDB2MAP.put("QW0172Q3",                  "QW0172Q3");
	SMFDB2MAP.put("QW0172Q2",                  "QW0172Q2");
	SMFDB2MAP.put("QW0172Q4",                  "QW0172Q4");
	SMFDB2MAP.put("QW0172HZ",                  "QW0172HZ");
	SMFDB2MAP.put("QW0172HY",                  "QW0172HY");
	SMFDB2MAP.put("QW0172HF",                  "QW0172HF");
	SMFDB2MAP.put("QW0172FR",                  "QW0172FR");
	SMFDB2MAP.put("QW0172KP",                  "QW0172KP");
	SMFDB2MAP.put("QW0172KR",                  "QW0172KR");
        // SMF 101
        SMFDB2MAP.put("QW0196NU",                  "QW0196NU");
        SMFDB2MAP.put("QW0196RH",                  "QW0196RH");
        SMFDB2MAP.put("QW0196KD",                  "QW0196KD");
        SMFDB2MAP.put("QW0196KP",                  "QW0196KP");
        SMFDB2MAP.put("QW0196KR",                  "QW0196KR");
        SMFDB2MAP.put("QW0196WU",                  "QW0196WU");
        SMFDB2MAP.put("QW0196WS",                  "QW0196WS");
        SMFDB2MAP.put("QW0196WD",                  "QW0196WD");
        SMFDB2MAP.put("QW0196WF",                  "QW0196WF");
        SMFDB2MAP.put("QW0196WO",                  "QW0196WO");
        SMFDB2MAP.put("QW0196TI",                  "QW0196TI");
        SMFDB2MAP.put("QW0196TC",                  "QW0196TC");
        SMFDB2MAP.put("QW0196W9",                  "QW0196W9");
        SMFDB2MAP.put("QW0196WY",                  "QW0196WY");
	// SMF 101
	SMFDB2MAP.put("QW0196HB",                  "QW0196HB");
	SMFDB2MAP.put("QW0196HP",                  "QW0196HP");
	SMFDB2MAP.put("QW0196HR",                  "QW0196HR");
	SMFDB2MAP.put("QW0196HN",                  "QW0196HN");
	SMFDB2MAP.put("QW0196HL",                  "QW0196HL");
	SMFDB2MAP.put("QW0196HO",                  "QW0196HO");
	SMFDB2MAP.put("QW0196HS",                  "QW0196HS");
	SMFDB2MAP.put("QW0196HD",                  "QW0196HD");
	SMFDB2MAP.put("QW0196HI",                  "QW0196HI");
	// These QWHC fields sit among the SMF 101 entries but are copied the same way for any
	// SmfProducer record, since the map does not separate record types.
	SMFDB2MAP.put("QWHCEUTX",                  "QWHCEUTX");
	SMFDB2MAP.put("QWHCEUWN",                  "QWHCEUWN");
	SMFDB2MAP.put("QWHCEUID",                  "QWHCEUID");
	SMFDB2MAP.put("QW0196H9",                  "QW0196H9");
	SMFDB2MAP.put("QW0196HY",                  "QW0196HY");
	SMFDB2MAP.put("QW0196HW",                  "QW0196HW");
	SMFDB2MAP.put("QW0196HF",                  "QW0196HF");

        // Assigned last so that both final sets exist once the initializer finishes. Since they
        // are views, the order would not change their contents.
        KEYS = MAP.keySet();
        SMFDB2KEYS = SMFDB2MAP.keySet();
    }
}
