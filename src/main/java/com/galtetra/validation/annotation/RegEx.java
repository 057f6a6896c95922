/*
 * Requires a field's string form to fully match regEx; order is never read when fields are sorted.
 */
package com.galtetra.validation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface RegEx {
	int messageId();

	String regEx();
	
	int order();
}
