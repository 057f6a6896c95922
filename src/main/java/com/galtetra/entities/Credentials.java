package com.galtetra.entities;

import com.galtetra.utils.JsonUtils;
import com.galtetra.validation.annotation.Equals;
import com.galtetra.validation.annotation.NotEmpty;
import com.galtetra.validation.annotation.RegEx;
import com.google.gson.annotations.SerializedName;
import com.pelvelix.R;

/**
 * The sign-in form: e-mail and password, checked by the Validator and sent as JSON. A User's
 * confirmation is checked against the password through the Equals annotations.
 */
public class Credentials {

	@SerializedName("Email")
	@NotEmpty(messageId = R.string.enter_email, order = 1)
	@RegEx(messageId = R.string.invalid_email, regEx = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+", order = 1)
	private String email;

	@SerializedName("Password")
	@NotEmpty(messageId = R.string.enter_password, order = 2, minLength = 6)
	@Equals(messageId = R.string.passwords_dont_match, order = 2)
	private String password;

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Signing in sends the password of an existing account, so its length is not checked here.
	 */
	public boolean skipPasswordLengthValidation() {
		return true;
	}

	public String toJson() {
		return JsonUtils.toJson(this);
	}
}
