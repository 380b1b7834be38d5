package com.ZenvaNia.api;

/**
 * The user a queue of events belongs to: the client's IP and its unique identifier.
 */
public final class UniqueUser {
	private final String clientIP;
	private final String uniqueCustomerIdentifier;

	private UniqueUser(String clientIP, String uniqueCustomerIdentifier) {
		this.clientIP = clientIP;
		this.uniqueCustomerIdentifier = uniqueCustomerIdentifier;
	}

	public static UniqueUser of(String clientIP, String uniqueCustomerIdentifier) {
		return new UniqueUser(clientIP, uniqueCustomerIdentifier);
	}

	public String getClientIP() {
		return clientIP;
	}

	public String getUniqueCustomerIdentifier() {
		return uniqueCustomerIdentifier;
	}
}
