/*
 * Requires a field to be non-null and non-empty as a string; order sets its place in the
 * validation sequence.
 */
package com.galtetra.validation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface NotEmpty {
	int messageId();
	int order();
	int minLength() default -1;
}
