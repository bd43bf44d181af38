/*
 * Records one unit of work: a start timestamp and tracking token fixed at construction, tracing
 * data for one vendor, and the subcalls made within it. Calling setAppdToken or
 * setInstanaTraceHeaders both stores that vendor's data and marks that vendor as the one for this
 * unit. Each addSubcall appends a Subcall to a list that callers read back through getSubcalls.
 */
package com.ibm.zapm.ctg.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * UnitOfWork is responsible for remembering the appd token and
 * CICS/CTG return codes to be reported on the same vendor as upstream vendor.
 */

public class UnitOfWork {

	private Long startedTimestamp;
	/**
	 * Stays null until a vendor setter runs. Whichever setter ran last decides the vendor, and the
	 * other vendor's field keeps its earlier value.
	 */
	private Vendor vendor;
	private String trackingToken;

	/* appD fields */
	private String appdToken;

	/* Instana fields */
	private Map<String, String> instanaTraceHeaders;


	public enum Vendor { APPD, INSTANA };

	private List<Subcall> subcalls = new ArrayList<>();

	public String getAppdToken() {
		return appdToken;
	}

	public Vendor getVendor() {
		return vendor;
	}
	/**
	 * Returns the list field itself, so a caller that changes it changes this unit's subcalls.
	 */
	public List<Subcall> getSubcalls() {
		return subcalls;
	}
	public Long getStartedTimestamp() {
		return startedTimestamp;
	}

	public String getTrackingToken() {
		return trackingToken;
	}

	public Map<String, String> getInstanaTraceHeaders() {
		return instanaTraceHeaders;
	}

	public void setAppdToken(String newAppdToken) {
		appdToken = newAppdToken;
		vendor = Vendor.APPD;
	}

	public void setInstanaTraceHeaders(Map<String, String> headers) {
		instanaTraceHeaders = headers;
		vendor = Vendor.INSTANA;
	}

	public UnitOfWork(Long startedTime, String trackingToken) {
		startedTimestamp = startedTime;
		this.trackingToken = trackingToken;
	}


	/**
	 * The CTG and CICS return codes of a subcall added here stay null.
	 */
	public void addSubcall(String programName, Long elapsedTime) {
		Subcall newSubcall = new Subcall(programName, elapsedTime);
		subcalls.add(newSubcall);
	}

	public void addSubcall(String programName, Long elapsedTime, Integer ctgReturn, Integer cicsReturn) {
		Subcall newSubcall = new Subcall(programName, elapsedTime, ctgReturn, cicsReturn);
		subcalls.add(newSubcall);

	}

	/**
	 * A Subcall is an inner, non-static class, so each one needs an enclosing UnitOfWork;
	 * addSubcall creates it from that unit.
	 */
	public class Subcall {
		private String programName;
		private Long elapsedTime;
		private Integer ctgReturn;
		private Integer cicsReturn;

		public String getProgramName() {
			return programName;
		}
		public Long getElapsedTime() {
			return elapsedTime;
		}
		public Integer getCtgReturn() {
			return ctgReturn;
		}
		public Integer getCicsReturn() {
			return cicsReturn;
		}

		public Subcall(String programName, Long elapsedTime) {
			this.programName = programName;
			this.elapsedTime = elapsedTime;
			}

		public Subcall(String programName, Long elapsedTime, Integer ctgReturn, Integer cicsReturn) {
			this.programName = programName;
			this.elapsedTime = elapsedTime;
			this.ctgReturn = ctgReturn;
			this.cicsReturn = cicsReturn;
			}
	}


}
