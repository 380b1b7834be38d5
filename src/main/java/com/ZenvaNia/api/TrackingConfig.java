/*
 * Holds the account settings (keys, space, language, version, tracker URL, backup path, fixed
 * timestamp) that the event and transport code read when building and sending requests. Keys are
 * checked for format when set, while the presence of required values is checked only when
 * validateRequiredValuesOrThrowException is called. It also derives a per-user MD5 token and the
 * player identifier used by the factory.
 */
package com.ZenvaNia.api;

import com.google.common.base.Strings;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TrackingConfig {
	private String apiKey;
	private String secretKey;
	private String space;
	private String language;
	private TrackingUrl trackerUrl = null;
	private String version = "";
	private boolean enabled;
	private String eventBackupPath = null;
	private long timestamp = 0;
	
	/**
	 * Concatenates apiKey, space, language, client IP, version and the user's identifier without
	 * separators before hashing, so a change in any one of them gives a different token.
	 */
	public String getUniqueConfigToken(UniqueUser uniqueUser) {
		String ret = apiKey;
		ret+=space;
		ret+=language;
		ret+=uniqueUser.getClientIP();
		ret+=version;
		ret+=uniqueUser.getUniqueCustomerIdentifier();
		
		MessageDigest md;
		String uniConfTok = "";
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] md5hash = md.digest(ret.getBytes(Charset.defaultCharset()));
			StringBuilder result = new StringBuilder();
			
			// two lowercase hex digits per byte
		    for (int i=0; i < md5hash.length; i++) {
		        // OR-ing with 0x100 forces three hex digits so substring(1,3) keeps a leading
		        // zero: byte 0x0A gives 0x10A, "10a", then "0a"; the 16-byte MD5 digest becomes 32
		        // characters.
		        result.append(Integer.toHexString((md5hash[i] & 0xFF) | 0x100).substring(1,3));
		    }
			uniConfTok = result.toString();
		} catch (NoSuchAlgorithmException e) { }
		
		return uniConfTok;
	}
	
	public void setEventBackupPath(String value) {
		eventBackupPath = value;
	}
	
	public String getEventBackupPath() {
		return eventBackupPath;
	}
	
	public void setTrackerUrl(String host, String uri) throws ConfigException {
		trackerUrl = new TrackingUrl(host, uri);
	}
	
	/**
	 * Creates a default TrackingUrl on first use when setTrackerUrl was never called, then
	 * re-stamps the current apiKey onto it.
	 */
	public TrackingUrl getTrackerUrl() throws ConfigException {
		if(trackerUrl == null)
			trackerUrl = new TrackingUrl();
		
		return getTrackerUrl(false);
	}
	
	public TrackingUrl getTrackerUrl(boolean raw) {
		trackerUrl.setApiKey(apiKey);
		return trackerUrl;
	}

	public void setApiKey(String value) throws ConfigException {
		// Only 32 to 40 lowercase hex characters pass; an uppercase digit or a 41st character
		// makes it throw.
		if(!value.matches("^([a-f0-9]{32,40})$"))
			throw new ConfigException("ApiKey is invalid");
			
		apiKey = value;
	}
	
	public void setSecretKey(String value) throws ConfigException {
		if(!value.matches("^([a-f0-9]{32,40})$"))
			throw new ConfigException("SecretKey is invalid");
			
		secretKey = value;
	}

	public void setSpace(String value) {
		space = value;
	}
	
	public void setLanguage(String value) {
		language = value;
	}
	
	public void setVersion(String value) {
		version = value;
	}
	
	public void setTimestamp(long value) {
		timestamp = value;
	}
	
	public void append(String prefix, StringBuilder sb) {
		append(prefix, sb, true);
	}
	
	public void append(String prefix, StringBuilder sb, boolean excludeTimestamp) {
		TrackingUtil.appendKeyValue(prefix, sb, "Space",space);
		TrackingUtil.appendKeyValue(prefix, sb, "Language", language);
		TrackingUtil.appendKeyValue(prefix, sb, "Version", version);
		// A timestamp of 0 or less falls back to the current Unix time in seconds.
		if(!excludeTimestamp)
			TrackingUtil.appendKeyValue(prefix, sb, "Timestamp", timestamp > 0 ? Long.toString(timestamp) : String.valueOf(System.currentTimeMillis() / 1000));
	}

	public void validateRequiredValuesOrThrowException() throws ConfigException {
		if (Strings.isNullOrEmpty(apiKey))
			throw new ConfigException("api key is not configured");
		if (Strings.isNullOrEmpty(secretKey))
			throw new ConfigException("secret key is not configured");
		if (Strings.isNullOrEmpty(space))
			throw new ConfigException("space is not configured");
		if (Strings.isNullOrEmpty(language))
			throw new ConfigException("language is not configured");
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}



	public String generateUniqueIdentifier(long playerId) {
		return space + "::" + playerId;
	}
}
