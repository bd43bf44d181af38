/*
 * Stand-in for the CICS Transaction Gateway monitoring API, which the gateway hands to its request
 * exits and which can't be had here. It holds only what the exits in 001_zapm use.
 */
package com.ibm.ctg.monitoring;

import java.util.Map;

/** A request exit: the gateway calls eventFired for every request event. */
public interface RequestExit {
	void eventFired(RequestEvent event, Map<RequestData, Object> data);
}
