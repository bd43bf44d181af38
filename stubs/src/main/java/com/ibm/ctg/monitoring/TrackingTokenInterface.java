/*
 * Stand-in for the CICS Transaction Gateway monitoring API, which the gateway hands to its request
 * exits and which can't be had here. It holds only what the exits in 001_zapm use.
 */
package com.ibm.ctg.monitoring;

/** Implemented by an exit that owns a stakeholder in the gateway's tracking tokens. */
public interface TrackingTokenInterface {
	Character getStakeholderIdentifier();
}
