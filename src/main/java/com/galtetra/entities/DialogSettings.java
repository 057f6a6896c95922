package com.galtetra.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A promotional dialog the server asks for until its end time; the type is "FOLLOWUS" or
 * "SUBSCRIBE".
 */
public class DialogSettings {

	@SerializedName("Type")
	private String type;

	@SerializedName("EndTime")
	private Date endTime;

	public String getType() {
		return type;
	}

	public Date getEndTime() {
		return endTime;
	}
}
