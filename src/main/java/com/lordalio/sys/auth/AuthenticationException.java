/*
 * Checked exception that carries only a message string.
 */
package com.lordalio.sys.auth;

public class AuthenticationException extends Exception {
	private static final long serialVersionUID = -8241398429037465716L;

	public AuthenticationException(String message) {
		super(message);
	}
}
