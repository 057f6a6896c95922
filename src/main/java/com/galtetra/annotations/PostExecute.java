/*
 * Marks a method with the BasicAsyncTask subclass it belongs to, and keeps that class readable by
 * reflection at runtime.
 */
package com.galtetra.annotations;

import com.galtetra.service.tasks.BasicAsyncTask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PostExecute {
	Class<? extends BasicAsyncTask<?, ?, ?>> executeClass();
}
