/*
 * Holds fixed JSON data for Db2 SMF handling: three topic names, raw records in the shape they
 * take on those topics, and one transaction string per record built from that record's values.
 * Each *_RECORD pairs with the *_TXN of the same type: the 101 pair, the 172 pair and the 196
 * pair. SMF_101_RECORD has two more variants that differ only in one separator. All values are
 * immutable static strings, so they can be used in any order. A change to a record field must be
 * matched in its TXN string, or the pair will no longer agree.
 */
package com.ibm.zapm.utility.db2;

/**
 * Has no instance state and no behaviour; every member is a static final String that can be read
 * without creating an instance.
 */
public class Db2TestConfig {

    /**
     * The suffix after the common prefix equals the sourcetype in SMF_101_RECORD's metadata.
     */
    public final static String SMF_101_CONSUMER_TOPIC = "IBM-ZAPM-zOS-APM_SMF_101";
    /**
     * The 172 and 196 topics both sit under the 102 record type with a QW subtype suffix, matching
     * the headerName of SMF_102_172_RECORD and SMF_102_196_RECORD.
     */
    public final static String SMF_172_CONSUMER_TOPIC = "IBM-ZAPM-zOS-APM_SMF_102_QW172";
    /**
     * This differs from the 172 topic only in its final QW suffix.
     */
    public final static String SMF_196_CONSUMER_TOPIC = "IBM-ZAPM-zOS-APM_SMF_102_QW196";

    /**
     * The message carries begin and end times in Q8ACBSC and Q8ACESC with six-digit fractions.
     * QWHCEUWN holds two identical hex halves joined by a pipe, and QWHCEUTX is padded with
     * trailing spaces.
     */
    public static final String SMF_101_RECORD = "{\"headerName\":\"zOS-APM_SMF_101:1.0.0\",\"hasHeaderTopic\":\"false\",\"metadata\":{\"host\":\"zoshost.example\",\"path\":\"SMF/APM_SMF_101\",\"sourceversion\":\"1.0.0\",\"sourcetype\":\"zOS-APM_SMF_101\",\"sourcename\":\"TVT6071-APM_SMF_101\",\"timezone\":\"-0400\",\"sysplex\":\"PLEX1\",\"system\":\"TVT6071\",\"timestamp\":\"1659537264830\"},\"message\":{\"Correlator\":\"CORR10DBE676BFF1A53BB800000007980001\",\"APMTSSI\":\"TEST_DB\",\"QWHSSSID\":\"TEST_DB\",\"QWHSSID\":\"LP01\",\"QWHCPLAN\":\"DISTSERV\",\"QWHCEUWN\":\"436a797840db94f3|436a797840db94f3\",\"QWHCEUTX\":\"db2jcc_application              \",\"Q8ACBSC\":\"2022-08-03 14:34:24.837020\",\"Q8ACESC\":\"2022-08-03 14:34:24.838542\",\"Q8ACASC\":\"+5.3338800000000000E+06\",\"Q8ACAJST\":\"+2.6556220000000000E+06\",\"Q8ACAWTI\":\"+0.0000000000000000\",\"Q8ACAWTL\":\"+0.0000000000000000\"}}";

    /**
     * This is identical to SMF_101_RECORD except that QWHCEUWN joins its two halves with = instead
     * of a pipe, so code that splits that field meets a different separator.
     */
    public static final String SMF_101_RECORD_DELIMITER_CHANGE = "{\"headerName\":\"zOS-APM_SMF_101:1.0.0\",\"hasHeaderTopic\":\"false\",\"metadata\":{\"host\":\"zoshost.example\",\"path\":\"SMF/APM_SMF_101\",\"sourceversion\":\"1.0.0\",\"sourcetype\":\"zOS-APM_SMF_101\",\"sourcename\":\"TVT6071-APM_SMF_101\",\"timezone\":\"-0400\",\"sysplex\":\"PLEX1\",\"system\":\"TVT6071\",\"timestamp\":\"1659537264830\"},\"message\":{\"Correlator\":\"CORR10DBE676BFF1A53BB800000007980001\",\"APMTSSI\":\"TEST_DB\",\"QWHSSSID\":\"TEST_DB\",\"QWHSSID\":\"LP01\",\"QWHCPLAN\":\"DISTSERV\",\"QWHCEUWN\":\"436a797840db94f3=436a797840db94f3\",\"QWHCEUTX\":\"db2jcc_application              \",\"Q8ACBSC\":\"2022-08-03 14:34:24.837020\",\"Q8ACESC\":\"2022-08-03 14:34:24.838542\",\"Q8ACASC\":\"+5.3338800000000000E+06\",\"Q8ACAJST\":\"+2.6556220000000000E+06\",\"Q8ACAWTI\":\"+0.0000000000000000\",\"Q8ACAWTL\":\"+0.0000000000000000\"}}";

    /**
     * This is identical again except for two = signs in a row inside QWHCEUWN. A String.split on a
     * single = therefore yields three pieces, and the middle one is empty.
     */
    public static final String SMF_101_RECORD_MULTIPLE_DELIMITER = "{\"headerName\":\"zOS-APM_SMF_101:1.0.0\",\"hasHeaderTopic\":\"false\",\"metadata\":{\"host\":\"zoshost.example\",\"path\":\"SMF/APM_SMF_101\",\"sourceversion\":\"1.0.0\",\"sourcetype\":\"zOS-APM_SMF_101\",\"sourcename\":\"TVT6071-APM_SMF_101\",\"timezone\":\"-0400\",\"sysplex\":\"PLEX1\",\"system\":\"TVT6071\",\"timestamp\":\"1659537264830\"},\"message\":{\"Correlator\":\"CORR10DBE676BFF1A53BB800000007980001\",\"APMTSSI\":\"TEST_DB\",\"QWHSSSID\":\"TEST_DB\",\"QWHSSID\":\"LP01\",\"QWHCPLAN\":\"DISTSERV\",\"QWHCEUWN\":\"436a797840db94f3==436a797840db94f3\",\"QWHCEUTX\":\"db2jcc_application              \",\"Q8ACBSC\":\"2022-08-03 14:34:24.837020\",\"Q8ACESC\":\"2022-08-03 14:34:24.838542\",\"Q8ACASC\":\"+5.3338800000000000E+06\",\"Q8ACAJST\":\"+2.6556220000000000E+06\",\"Q8ACAWTI\":\"+0.0000000000000000\",\"Q8ACAWTL\":\"+0.0000000000000000\"}}";
    
    /**
     * Built from SMF_101_RECORD: a is APMTSSI, s is sysplex and system joined by a slash, and t is
     * QWHCEUTX without its trailing spaces. st and f end in 837020 and 838542, the fractions of
     * Q8ACBSC and Q8ACESC, and the child's et is their difference, 838542 - 837020 = 1522. The
     * trace-header block repeats the QWHCEUWN half as both S and T. The child's d adds
     * DB2_SMF_TYPE 0, which the record does not contain.
     */
    public static final String SMF_101_TXN = "{\"v\":\"I\",\"a\":\"TEST_DB\",\"c\":\"SMF-INTERMEDIATE\",\"s\":\"PLEX1/TVT6071\",\"t\":\"db2jcc_application\",\"i\":false,\"st\":1659537264837020,\"f\":1659537264838542,\"b\":[{\"a\":\"TEST_DB\",\"c\":\"DB2\",\"g\":null,\"s\":\"PLEX1/TVT6071\",\"t\":\"db2jcc_application\",\"st\":1659537264837020,\"et\":1522,\"d\":{\"Q8ACAWTL\":\"0 ms\",\"DB2_SMF_TYPE\":\"0\",\"Q8ACAWTI\":\"0 ms\",\"Q8ACASC\":\"1 ms\",\"QWHCPLAN\":\"DISTSERV\",\"QWHSSID\":\"LP01\",\"Q8ACAJST\":\"648 \u00b5s\",\"QWHSSSID\":\"TEST_DB\"}}],\"d\":{},\"u\":false,\"cl\":[],\"tree\":false,\"instana\":{\"X-INSTANA-L\":\"1\",\"X-INSTANA-S\":\"436a797840db94f3\",\"X-INSTANA-T\":\"436a797840db94f3\"}}";

    /**
     * String values such as QWHCEUTX, QW0172HN and QW0172HI are wrapped in escaped double quotes
     * inside the JSON. Many other fields are bare hex digit strings, and QW0172Q3 and QW0172Q7 are
     * empty.
     */
    public static final String SMF_102_172_RECORD = "{\"headerName\":\"zOS-APM_SMF_102_QW172:1.0.0\",\"hasHeaderTopic\":\"false\",\"metadata\":{\"host\":\"zoshost.example\",\"path\":\"SMF/APM_SMF_102_QW172\",\"sourceversion\":\"1.0.0\",\"sourcetype\":\"zOS-APM_SMF_102_QW172\",\"sourcename\":\"TVT6071-APM_SMF_102_QW172\",\"timezone\":\"-0400\",\"sysplex\":\"PLEX1\",\"system\":\"TVT6071\",\"timestamp\":\"1660065809680\"},\"message\":{\"Correlator\":\"CORR10DBEE27B6F7BC79D2000000079C0001\",\"APMTSSI\":\"TEST_DB\",\"QWHSSSID\":\"TEST_DB\",\"QWHSSID\":\"LP01\",\"QWHSSTCK\":\"2022-08-09 17:23:29.685787\",\"QWHCEUTX\":\"\\\"db2jcc_application\\\"\",\"QWHCEUWN\":\"a8a28470d9088835|a8a28470d9088835\",\"QW0172IT\":\"1817461\",\"QW0172NR\":\"2\",\"QW0172TD\":\"2022-08-09 17:23:29.680332\",\"QW0172FR\":\"10\",\"QW0172KP\":\"0003\",\"QW0172KR\":\"00000000\",\"QW0172HP\":\"DISTSERV\",\"QW0172HR\":\"db2jcc_appli\",\"QW0172HN\":\"\\\"SERVER\\\"\",\"QW0172HL\":\"C7F9F1C5C3C4C3F7C5F4F9F640404040DBEE278DF7840001\",\"QW0172HO\":\"004F00BB0C5FBB20\",\"QW0172HI\":\"\\\"TEST_DB\\\"\",\"QW0172HS\":\"08\",\"QW0172HD\":\"40\",\"QW0172HF\":\"D2\",\"QW0172WP\":\"DISTSERV\",\"QW0172WR\":\"db2jcc_appli\",\"QW0172WN\":\"\\\"SERVER\\\"\",\"QW0172WL\":\"C7F9F1C5C3C4C3F7C5F4F9F840404040DBEE278F0EB10001\",\"QW0172AS\":\"004F\",\"QW0172UW\":\"00D0\",\"QW0172WE\":\"0C5FD108\",\"QW0172WO\":\"004F00D00C5FD020\",\"QW0172WF\":\"02\",\"QW0172WS\":\"04\",\"QW0172WD\":\"40\",\"QW0172WG\":\"30\",\"QW0172WA\":\"11\",\"QW0172WI\":\"\\\"TEST_DB\\\"\",\"QW0172HB\":\"\\\"SYSADM\\\"\",\"QW0172Q1\":\"SYSLH200\",\"QW0172Q2\":\"\\\"NULLID\\\"\",\"QW0172Q3\":\"\",\"QW0172Q4\":\"5359534C564C3031\",\"QW0172WZ\":\"0000000000000001\",\"QW0172WY\":\"8000\",\"QW0172WB\":\"\\\"SYSADM\\\"\",\"QW0172WJ\":\"\\\"db2jcc_application\\\"\",\"QW0172Q5\":\"SYSLH200\",\"QW0172Q6\":\"\\\"NULLID\\\"\",\"QW0172Q7\":\"\",\"QW0172Q8\":\"5359534C564C3031\",\"QW0172HZ\":\"0000000000000001\",\"QW0172HY\":\"8000\"}}";
    
    /**
     * Built from SMF_102_172_RECORD, with st and f both equal to the QWHSSTCK time (fraction
     * 685787), so et is 0. In d, the quoted names lose their quotes, for example SERVER and
     * TEST_DB, and many hex fields gain an X'...' wrapper. Some coded fields appear as words, and
     * DB2_SMF_TYPE is 1. The d keys are not in the record's order, and QWHCEUWN and QWHCEUTX are
     * absent from d.
     */
    public static final String SMF_102_172_TXN = "{\"v\":\"I\",\"a\":\"TEST_DB\",\"c\":\"SMF-INTERMEDIATE\",\"s\":\"PLEX1/TVT6071\",\"t\":\"db2jcc_application\",\"i\":false,\"st\":1660065809685787,\"f\":1660065809685787,\"b\":[{\"a\":\"TEST_DB\",\"c\":\"DB2\",\"g\":null,\"s\":\"PLEX1/TVT6071\",\"t\":\"db2jcc_application\",\"st\":1660065809685787,\"et\":0,\"d\":{\"QW0172TD\":\"2022-08-09 17:23:29.680332\",\"QW0172AS\":\"004F\",\"QW0172HD\":\"commit\",\"QW0172HB\":\"SYSADM\",\"QW0172KP\":\"0003\",\"QW0172WY\":\"X'8000'\",\"QW0172UW\":\"00D0\",\"QW0172WZ\":\"X'0000000000000001'\",\"QW0172KR\":\"X'00000000'\",\"QW0172IT\":\"1817461\",\"QW0172WG\":\"X'30'\",\"QW0172HY\":\"X'8000'\",\"DB2_SMF_TYPE\":\"1\",\"QW0172WE\":\"X'0C5FD108'\",\"QW0172WF\":\"lock\",\"QW0172WL\":\"X'C7F9F1C5C3C4C3F7C5F4F9F840404040DBEE278F0EB10001'\",\"QW0172WI\":\"TEST_DB\",\"QW0172HZ\":\"X'0000000000000001'\",\"QW0172WJ\":\"db2jcc_application\",\"QW0172WO\":\"004F00D00C5FD020\",\"QW0172WP\":\"DISTSERV\",\"QW0172WN\":\"SERVER\",\"QW0172WS\":\"shared\",\"QW0172WR\":\"db2jcc_appli\",\"QW0172Q1\":\"SYSLH200\",\"QW0172HI\":\"TEST_DB\",\"QW0172Q2\":\"NULLID\",\"QW0172HF\":\"X'D2'\",\"QW0172NR\":\"2\",\"QW0172Q5\":\"SYSLH200\",\"QW0172HL\":\"X'C7F9F1C5C3C4C3F7C5F4F9F640404040DBEE278DF7840001'\",\"QW0172Q6\":\"NULLID\",\"QWHSSID\":\"LP01\",\"QW0172Q4\":\"X'5359534C564C3031'\",\"QW0172HP\":\"DISTSERV\",\"QW0172HN\":\"SERVER\",\"QW0172Q8\":\"X'5359534C564C3031'\",\"QW0172HO\":\"004F00BB0C5FBB20\",\"QW0172FR\":\"table locking\",\"QW0172WD\":\"commit\",\"QW0172WA\":\"X'11'\",\"QW0172HR\":\"db2jcc_appli\",\"QW0172WB\":\"SYSADM\",\"QW0172HS\":\"exclusive\"}}],\"d\":{},\"u\":false,\"cl\":[],\"tree\":false,\"instana\":{\"X-INSTANA-L\":\"1\",\"X-INSTANA-S\":\"a8a28470d9088835\",\"X-INSTANA-T\":\"a8a28470d9088835\"}}";

    /**
     * Unlike the 101 and 172 records, this one has no QWHSSSID field. It carries QWHCEUID with an
     * escaped-quoted value, and QWHCEUTX names an application that differs from QW0196HR.
     */
    public static final String SMF_102_196_RECORD = "{\"headerName\":\"zOS-APM_SMF_102_QW196:1.0.0\",\"hasHeaderTopic\":\"false\",\"metadata\":{\"host\":\"zoshost.example\",\"path\":\"SMF/APM_SMF_102_QW196\",\"sourceversion\":\"1.0.0\",\"sourcetype\":\"zOS-APM_SMF_102_QW196\",\"sourcename\":\"TVT6071-APM_SMF_102_QW196\",\"timezone\":\"-0400\",\"sysplex\":\"PLEX1\",\"system\":\"TVT6071\",\"timestamp\":\"1660049931660\"},\"message\":{\"Correlator\":\"CORR10DBEDEC7B872C5184000000073C0001\",\"APMTSSI\":\"TEST_DB\",\"QWHSSID\":\"LP01\",\"QWHSSTCK\":\"2022-08-09 12:58:51.667161\",\"QWHCEUTX\":\"\\\"QUERY_APPL\\\"\",\"QWHCEUWN\":\"ff5f0c0f8a424589|ff5f0c0f8a424589\",\"QW0196NU\":\"1\",\"QW0196RH\":\"00010313\",\"QW0196KD\":\"0113\",\"QW0196KP\":\"0003\",\"QW0196KR\":\"00000000\",\"QW0196WU\":\"02\",\"QW0196WS\":\"02\",\"QW0196WD\":\"40\",\"QW0196WF\":\"30\",\"QW0196WO\":\"004F00BB0C5FBB20\",\"QW0196TI\":\"30\",\"QW0196TC\":\"1\",\"QW0196W9\":\"0000000000000009\",\"QW0196WY\":\"8000\",\"QWHCEUID\":\"\\\"SYSADM\\\"\",\"QW0196HW\":\"H\",\"QW0196HP\":\"DISTSERV\",\"QW0196HR\":\"TIMEOUT_APPL\",\"QW0196HN\":\"\\\"SERVER\\\"\",\"QW0196HL\":\"C7F9F2C5F6C6F4F1C2C4F8F040404040DBEDEC5337FE0003\",\"QW0196HO\":\"004F00B80C5FB820\",\"QW0196HI\":\"\\\"TEST_DB\\\"\",\"QW0196HS\":\"08\",\"QW0196HD\":\"40\",\"QW0196HF\":\"A0\",\"QW0196HB\":\"\\\"SYSADM\\\"\",\"QW0196H9\":\"0000000000000001\",\"QW0196HY\":\"8000\"}}";
    
    /**
     * Built from SMF_102_196_RECORD, with DB2_SMF_TYPE 2, and st and f both taken from QWHSSTCK
     * (fraction 667161), so et is 0. Unlike the 172 TXN, its d keeps QWHCEUWN with the pipe and
     * QWHCEUTX without quotes. QW0196WF turns hex 30 into the binary form B'00110000'. QW0196HL
     * stays bare hex while QW0196HO gains X'...', so the formatting differs by field.
     */
    public static final String SMF_102_196_TXN = "{\"v\":\"I\",\"a\":\"TEST_DB\",\"c\":\"SMF-INTERMEDIATE\",\"s\":\"PLEX1/TVT6071\",\"t\":\"QUERY_APPL\",\"i\":false,\"st\":1660049931667161,\"f\":1660049931667161,\"b\":[{\"a\":\"TEST_DB\",\"c\":\"DB2\",\"g\":null,\"s\":\"PLEX1/TVT6071\",\"t\":\"QUERY_APPL\",\"st\":1660049931667161,\"et\":0,\"d\":{\"QW0196TC\":\"1\",\"QWHCEUWN\":\"ff5f0c0f8a424589|ff5f0c0f8a424589\",\"QW0196H9\":\"X'0000000000000001'\",\"QW0196RH\":\"X'00010313'\",\"QW0196TI\":\"30\",\"QW0196HB\":\"SYSADM\",\"QW0196WU\":\"lock\",\"QW0196WS\":\"intended share\",\"QW0196WY\":\"X'8000'\",\"QW0196KR\":\"X'00000000'\",\"QW0196KP\":\"0003\",\"QW0196HW\":\"HOLDER\",\"QW0196WF\":\"B'00110000'\",\"DB2_SMF_TYPE\":\"2\",\"QW0196WD\":\"commit\",\"QW0196HY\":\"X'8000'\",\"QW0196KD\":\"0113\",\"QW0196WO\":\"X'004F00BB0C5FBB20'\",\"QW0196HF\":\"X'A0'\",\"QW0196HD\":\"commit\",\"QW0196W9\":\"X'0000000000000009'\",\"QWHSSID\":\"LP01\",\"QW0196HI\":\"TEST_DB\",\"QW0196HO\":\"X'004F00B80C5FB820'\",\"QW0196NU\":\"1\",\"QW0196HN\":\"SERVER\",\"QW0196HL\":\"C7F9F2C5F6C6F4F1C2C4F8F040404040DBEDEC5337FE0003\",\"QW0196HS\":\"exclusive\",\"QW0196HR\":\"TIMEOUT_APPL\",\"QWHCEUTX\":\"QUERY_APPL\",\"QW0196HP\":\"DISTSERV\"}}],\"d\":{},\"u\":false,\"cl\":[],\"tree\":false,\"instana\":{\"X-INSTANA-L\":\"1\",\"X-INSTANA-S\":\"ff5f0c0f8a424589\",\"X-INSTANA-T\":\"ff5f0c0f8a424589\"}}";

}
