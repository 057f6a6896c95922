/*
 * Walks an object's class and then every superclass, sorts each level's declared fields by
 * annotation order, and checks each field against its NotEmpty, Equals and RegEx annotations. The
 * first failure stops the walk with an InvalidFieldException that carries that annotation's
 * messageId. One confirmation value is passed through every checkEmpty call. The first Equals
 * field met sets it, and each later Equals field, even in a superclass, must match it.
 */
package com.galtetra.validation;

import com.galtetra.entities.Credentials;
import com.galtetra.validation.annotation.Equals;
import com.galtetra.validation.annotation.NotEmpty;
import com.galtetra.validation.annotation.RegEx;
import com.galtetra.validation.exception.InvalidFieldException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validates several Fields in an Object
 */
public class Validator {

	/**
	 * Validate an objects fields using the {@link com.galtetra.validation.annotation} Annotations.
	 * <p>
	 * Will traverse through all fields in the current class and fields in any parent class.
	 * </p>
	 * 
	 * @param obj
	 *            to validate
	 * @throws InvalidFieldException if the input is invalid
	 */
	public static void validate(Object obj) throws InvalidFieldException {
		boolean keepGoing = true;
		String confirmValue = null;
		Class<?> clazz = obj.getClass();
		while (keepGoing) {
			Field[] fields = clazz.getDeclaredFields();
			// getDeclaredFields returns fields in no fixed order, so sorting decides which Equals
			// field sets the reference value.
			Arrays.sort(fields, new FieldComparator()); // sort the fields in the object
			for (Field f : fields) {
				f.setAccessible(true);
				// 1. check not empty
				confirmValue = checkEmpty(obj, f, confirmValue);
			}
			// The loop ends after Object, because its superclass is null.
			if ((clazz = clazz.getSuperclass()) != null) {
				keepGoing = true;
			} else {
				keepGoing = false;
			}

		}
	}

	private static String checkEmpty(Object obj, Field f, String confirmValue) throws InvalidFieldException {
		NotEmpty notEmpty = f.getAnnotation(NotEmpty.class);
		Equals equals = f.getAnnotation(Equals.class);
		RegEx regEx = f.getAnnotation(RegEx.class);

		Object value = null;
		
		try {
			value = f.get(obj);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		if (notEmpty != null) {
			if (value == null || value.toString().isEmpty()) {
				throw new InvalidFieldException(notEmpty.messageId());
			} else if (notEmpty.minLength() > 0 && value.toString().length() < notEmpty.minLength() && Credentials.class.isInstance(obj) ) {
				boolean skipPasswordValidation = Credentials.class.cast(obj).skipPasswordLengthValidation();
				if (!skipPasswordValidation) {
					throw new InvalidFieldException(notEmpty.messageId());
				}
			}
		}
		// A null value is checked as an empty one.
		if (value == null) {
			value = "";
		}
		if(equals != null) {
			// Example: a password "abc" with order 1 stores "abc", so a confirm field "abd" with
			// order 2 then fails with the confirm field's messageId.
			if (confirmValue != null) {
				if (!confirmValue.equals(value.toString())) {
					throw new InvalidFieldException(equals.messageId());
				}
			} else {
				confirmValue = value.toString();
			}
		}
		
		if (regEx != null) {
			String regularExpression = regEx.regEx();
			Pattern p = Pattern.compile(regularExpression);
			Matcher m = p.matcher(value.toString());
			if (!m.matches()) {
				throw new InvalidFieldException(regEx.messageId());
			}
		}
		return confirmValue;
	}
}
