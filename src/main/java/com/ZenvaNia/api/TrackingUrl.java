package com.ZenvaNia.api;

import com.google.common.base.Strings;

/**
 * The tracker's address: host and uri, with %1$s in the uri standing for the api key.
 */
public class TrackingUrl {
	private final String host;
	private final String uri;
	private String apiKey;

	/**
	 * Knows no tracker; getUrl() throws until a host and uri are configured.
	 */
	public TrackingUrl() {
		host = null;
		uri = null;
	}

	public TrackingUrl(String host, String uri) throws ConfigException {
		if (Strings.isNullOrEmpty(host))
			throw new ConfigException("tracker host is empty");
		if (Strings.isNullOrEmpty(uri))
			throw new ConfigException("tracker uri is empty");

		this.host = host;
		this.uri = uri;
	}

	public void setApiKey(String value) {
		apiKey = value;
	}

	public String getUrl() throws ConfigException {
		if (host == null)
			throw new ConfigException("tracker url is not configured");

		return "http://" + host + String.format(uri, apiKey);
	}
}
