/*
 * Checked exception that pairs a readable message with a separate message key, which can still be
 * changed after construction.
 */
package com.lordalio.exception;

public class InvalidArgumentException extends Exception {

	private static final long serialVersionUID = -5171654617140477918L;
	private String messageKey;

	public InvalidArgumentException(String msg, String key) {
		super(msg);
		setMessageKey(key);
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
	
}
