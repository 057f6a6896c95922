package com.galtetra.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A saved baby as listed by the server under "Babies": its age and its save name.
 */
public class BabySaveItem {

	@SerializedName("Age")
	private String age;

	@SerializedName("Name")
	private String name;

	public BabySaveItem(String age, String name) {
		this.age = age;
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public String getName() {
		return name;
	}
}
