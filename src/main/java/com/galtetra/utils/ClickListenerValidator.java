/*
 * Base for click listeners that check input with Validator before acting; subclasses supply
 * onClick themselves.
 */
package com.galtetra.utils;

import android.view.View;

import com.galtetra.validation.Validator;
import com.galtetra.validation.exception.InvalidFieldException;

public abstract class  ClickListenerValidator implements View.OnClickListener {
	
	/**
	 * Returns null when data passes, otherwise the message id carried by the
	 * InvalidFieldException.
	 */
	protected Integer validateData(Object data) {
		try {
			Validator.validate(data);
			
			return null;
		} catch (InvalidFieldException e) {
			return e.getMessageId();
		}
	}

}
