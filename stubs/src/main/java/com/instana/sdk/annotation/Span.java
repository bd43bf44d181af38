/*
 * Stand-in for the tracing agent's SDK annotation. The SDK is its maker's package, so no real jar
 * is used; the agent, which would read this annotation, can't be had here.
 */
package com.instana.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method whose calls the tracing agent records as spans. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Span {
	String value();
}
