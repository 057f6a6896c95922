/*
 * Two genders, each with the string resource of its title.
 */
package com.galtetra.enums;

import com.pelvelix.R;

public enum Gender {

	BOY(R.string.boy),
	
	GIRL(R.string.girl);

	private int titleId;

	private Gender(int titleId) {
		this.titleId = titleId;
	}

	public int getTitleId() {
		return titleId;
	}

}
