/*
 * Stand-in for the CICS Transaction Gateway monitoring API, which the gateway hands to its request
 * exits and which can't be had here. It holds only what the exits in 001_zapm use.
 */
package com.ibm.ctg.monitoring;

/** The points of a request at which the gateway fires an event. */
public enum RequestEvent {
	RequestEntry, ResponseExit, ShutDown
}
