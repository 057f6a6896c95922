/*
 * Six baby ages in months, each with its image, plus a step to the following month.
 */
package com.galtetra.enums;

import com.pelvelix.R;

public enum Age {

	ONE_MONTH(1, R.drawable.age_month_one), 
	TWO_MONTHS(2, R.drawable.age_month_two), 
	THREE_MONTHS(3, R.drawable.age_month_three), 
	FOUR_MONTHS(4, R.drawable.age_month_four), 
	FIVE_MONTHS(5, R.drawable.age_month_five), 
	SIX_MONTHS(6, R.drawable.age_month_six);
	
	private int age;
	
	private int imageId;
		
	private Age(int age, int imageId) {
		this.age = age;
		this.imageId = imageId;
	}

	public int getAge() {
		return age;
	}
	
	public int getImageId() {
		return imageId;
	}
	
	/**
	 * Looks for the constant whose month is one higher: THREE_MONTHS gives FOUR_MONTHS, and
	 * SIX_MONTHS has no successor, so it gives null. currentAge must be non-null.
	 */
	public static Age getNextAge(Age currentAge) {
		for (Age age : Age.values()) {
			if (age.age == currentAge.age + 1) {
				return age;
			}
		}
		return null;
	}
}
