package com.ibm.zapm.utility.data;

/**
 * AN ENUMERATION OF ALL THE EVENT CODES AND EVENT TYPES
 * THAT THE INPUT DATA STREAM COULD CARRY
 * THAT THE REVIEW PROGRAM WOULD NEED TO CONCERN ITSELF WITH.
 *
 */
public enum EventType {
	/**
	 * Each constant's type equals its position in this list. fromInt relies on that, so constants
	 * must stay in this order with no gaps.
	 */
	STARTED(0),       //===bip0100 - not a real thing
	HERE(1),          //===bhr0200e- real, inbound
	INBOUND(2),       //===bin0201c- real, not unique to inbound / outbound
	OUTBOUND(3),      //===bou0201c- real, not unique to inbound / outbound
	FINISHED(4),      //===bip0101 -not a real thing
	STARTED_INBOUND(5),     //===bhr0202i- extended, inbound
    OUTBOUND_FINISHED(6),   //===bno9050c- extended and unique, outbound
    INBOUND_FINISHED(7),    //===bph0101i- extended and unique, inbound
    COMMIT(8),              //===bip0203c
    ROLLBACK(9),             //===bip0204c

    // z/OS Connect
    INBOUND_REQUEST(10),         //===bzc0001r- from zCEERQ
    INBOUND_RESPONSE(11),         //===bzc0002r- from zCEERS
    OUTBOUND_REQUEST(12),         //===bzn0001r- from zNCRQ
    OUTBOUND_RESPONSE(13),         //===bzn0002r- from zNCRS
    STARTED_INBOUND_REQUEST(14),       //===bzc0101i- from zCEERQ
    STARTED_INBOUND_RESPONSE(15),       //===bzc0102i- from zCEERS
    OUTBOUND_FINISHED_REQUEST(16),	 //===bzn0101c- from zNCRQ
    OUTBOUND_FINISHED_RESPONSE(17),	 //===bzn0102c- from zNCRS
    INBOUND_FINISHED_REQUEST(18),    //===bzc0201r- from zCEERQ
    INBOUND_FINISHED_RESPONSE(19);    //===bzc0202r- from zCEERS

    private final int           type;

    /**
     * Cached because values() returns a fresh copy on every call.
     */
    private static final EventType[] intValues = values();

    private EventType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Indexes by position, so i outside 0 to 19 throws ArrayIndexOutOfBoundsException.
     */
    public static EventType fromInt(int i) {
    	return intValues[i];
    }
}
