package com.galtetra.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * One line of the baby's diary; held by the Serializable Baby, so it is Serializable too.
 */
public class BabyLog implements Serializable {

	private static final long serialVersionUID = 4316530837241935117L;

	private String title;

	private Date date;

	public BabyLog(String title, Date date) {
		this.title = title;
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public Date getDate() {
		return date;
	}
}
