package com.galtetra.entities;

import com.galtetra.validation.annotation.Equals;
import com.galtetra.validation.annotation.NotEmpty;
import com.google.gson.annotations.SerializedName;
import com.pelvelix.R;

/**
 * The registration form: the sign-in fields plus the name and a confirmation of the password,
 * which is checked but never sent.
 */
public class User extends Credentials {

	@SerializedName("FirstName")
	@NotEmpty(messageId = R.string.enter_first_name, order = 1)
	private String firstName;

	@SerializedName("LastName")
	@NotEmpty(messageId = R.string.enter_last_name, order = 2)
	private String lastName;

	@Equals(messageId = R.string.passwords_dont_match, order = 3)
	private transient String confirmPassword;

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	/**
	 * A new account must have a password of the minimum length.
	 */
	@Override
	public boolean skipPasswordLengthValidation() {
		return false;
	}
}
