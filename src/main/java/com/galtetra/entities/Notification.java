package com.galtetra.entities;

import com.galtetra.enums.NotificationType;

import java.io.Serializable;
import java.util.Date;

/**
 * A reminder scheduled for a date; the id is the alarm's request code and, with the tag, names
 * the status-bar notification. It travels as an Intent extra, so it is Serializable.
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = 6902744384185243376L;

	private int id;

	private String tag;

	private String text;

	private NotificationType type;

	private Date date;

	private boolean cancel;

	private String username;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public NotificationType getType() {
		return type;
	}

	public void setType(NotificationType type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
