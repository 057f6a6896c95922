/*
 * Marks a method with the ToolbarButton it handles; runtime retention makes the mark visible to
 * reflection at runtime.
 */
package com.galtetra.annotations;

import com.galtetra.utils.ToolbarButton;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ToolbarClickHandler {
	ToolbarButton button();
}
