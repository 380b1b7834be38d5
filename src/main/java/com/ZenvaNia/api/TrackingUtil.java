package com.ZenvaNia.api;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class TrackingUtil {

	private TrackingUtil() {
	}

	/**
	 * The map as a JSON object of strings, in the map's order; {} when empty.
	 */
	public static String encode(Map<String, String> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 1)
				sb.append(',');
			sb.append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
		}
		return sb.append('}').toString();
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * Appends one form field named prefix[key], or key where the prefix is empty.
	 */
	public static void appendKeyValue(String prefix, StringBuilder sb, String key, String value) {
		if (sb.length() > 0)
			sb.append('&');

		String name = prefix.isEmpty() ? key : prefix + "[" + key + "]";
		sb.append(URLEncoder.encode(name, StandardCharsets.UTF_8));
		sb.append('=');
		sb.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}
}
