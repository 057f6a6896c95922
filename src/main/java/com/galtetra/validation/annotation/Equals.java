/*
 * Marks fields that must all share one string value. The field with the lowest order sets the
 * reference value, and messageId is reported on a mismatch.
 */
package com.galtetra.validation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to compare strings
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface Equals {
	int messageId();
	int order();
}
