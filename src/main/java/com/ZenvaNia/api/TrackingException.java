package com.ZenvaNia.api;

/**
 * Thrown when an event is refused or the queue can't be delivered.
 */
public class TrackingException extends Exception {
	private static final long serialVersionUID = 1L;

	public TrackingException(String message) {
		super(message);
	}

	public TrackingException(String message, Throwable cause) {
		super(message, cause);
	}
}
