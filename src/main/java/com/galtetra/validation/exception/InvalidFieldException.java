/*
 * Thrown on the first failed field check, carrying the failing annotation's messageId to the
 * caller.
 */
package com.galtetra.validation.exception;

public class InvalidFieldException extends Exception {

	private static final long serialVersionUID = 1L;

	private int messageId;
	
	public InvalidFieldException(int messageId) {
		this.messageId = messageId;
	}
	
	public int getMessageId() {
		return this.messageId;
	}
}
