package com.sollario.parent.exception;

/**
 * Failure of an XMPP operation (connect, login, roster change), thrown by the Smack layer.
 */
public class XXException extends Exception {

	private static final long serialVersionUID = 1L;

	public XXException(String message) {
		super(message);
	}

	public XXException(String message, Throwable cause) {
		super(message, cause);
	}
}
