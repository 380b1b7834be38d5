package com.ZenvaNia.api;

/**
 * Thrown when a TrackingConfig value is invalid or missing.
 */
public class ConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigException(String message) {
		super(message);
	}
}
