/*
 * Marks a method with a MenuItem action; runtime retention keeps the marker readable by reflection
 * while the app runs.
 */
package com.galtetra.annotations;

import com.galtetra.enums.MenuItem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BeforeClickHandler {
	MenuItem action();
}
