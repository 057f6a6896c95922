/*
 * Sorts reflected fields by the order of their NotEmpty annotation, or else their Equals
 * annotation, so that Validator checks a class's fields in a fixed sequence.
 */
package com.galtetra.validation;

import com.galtetra.validation.annotation.Equals;
import com.galtetra.validation.annotation.NotEmpty;

import java.lang.reflect.Field;
import java.util.Comparator;

class FieldComparator implements Comparator<Field> {

	@Override
	public int compare(Field f1, Field f2) {
		// Fields with neither annotation, including RegEx-only fields, keep order 0 and so sort
		// ahead of positive orders.
		int orderF1 = 0;
		int orderF2 = 0;

		NotEmpty notEmpty1 = f1.getAnnotation(NotEmpty.class);
		Equals equals1 = f1.getAnnotation(Equals.class);
		NotEmpty notEmpty2 = f2.getAnnotation(NotEmpty.class);
		Equals equals2 = f2.getAnnotation(Equals.class);

		if (notEmpty1 != null) {
			orderF1 = notEmpty1.order();
		} else if (equals1 != null) {
			orderF1 = equals1.order();
		}

		if (notEmpty2 != null) {
			orderF2 = notEmpty2.order();
		} else if (equals2 != null) {
			orderF2 = equals2.order();
		}

		return orderF1 - orderF2;
	}

}
