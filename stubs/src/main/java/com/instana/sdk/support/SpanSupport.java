/*
 * Stand-in for the tracing agent's SDK support class. The SDK is its maker's package, so no real
 * jar is used. With no tracing agent attached no trace is ever active, so no header is added.
 */
package com.instana.sdk.support;

import java.util.Map;

public final class SpanSupport {

	private SpanSupport() {
	}

	/** Adds the active trace's headers to the map; without an agent there is no active trace. */
	public static void addTraceHeadersIfTracing(Map<String, String> headers) {
	}
}
