/*
 * Stand-in for the CICS Transaction Gateway monitoring API, which the gateway hands to its request
 * exits and which can't be had here. It holds only what the exits in 001_zapm use.
 */
package com.ibm.ctg.monitoring;

/** The keys of the data map handed to eventFired. */
public enum RequestData {
	FlowType, FlowTopology, RequestReceived, ResponseSent, RequestSent, Program, CtgApplid, Location,
	TrackingToken, LuwToken, CtgCorrelator, CtgReturnCode, CicsReturnCode
}
