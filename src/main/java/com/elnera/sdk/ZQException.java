package com.elnera.sdk;

/**
 * A failed request to the Elnera server, handed to RequestListener.onError with its cause.
 */
public class ZQException extends Exception {

	/**
	 * Keeps the failure as the cause, so onError can read it with getCause().
	 */
	public ZQException(Exception cause) {
		super(cause);
	}
}
