/*
 * Collects one user's events in a list and turns them into a URL-encoded form body for the
 * tracker. Events are kept in call order and sent under their list index, so the first one tracked
 * is Events[0]; cleanup empties the list. getEventQueuePostData checks the config first, then
 * writes the config's own fields, then the user's identifier, IP and config token, and last each
 * event's name, timestamp and data entries.
 */
package com.ZenvaNia.api;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The queue of events recorded for one user, in the order tracked.
 */
public final class TrackingEvents {
	private final UniqueUser user;
	/**
	 * Insertion order is the send order, and the indices here become the Events[i] prefixes.
	 */
	private final List<Event> events = Lists.newArrayList();

	private TrackingEvents(UniqueUser user) {
		this.user = user;
	}

	public static TrackingEvents of(UniqueUser user) {
		return new TrackingEvents(user);
	}

	/**
	 * A queue for no user; its post data is always empty.
	 */
	public static TrackingEvents of() {
		return new TrackingEvents(null);
	}

	public void addEvent(String name, Map<String, String> data, long timestamp) {
		events.add(new Event(name, data, timestamp));
	}

	public void addEvent(String name, long timestamp) {
		addEvent(name, Collections.<String, String>emptyMap(), timestamp);
	}

	public void cleanup() {
		events.clear();
	}

	/**
	 * The form body for the tracker, or "" when there is nothing to send.
	 */
	public String getEventQueuePostData(TrackingConfig config) throws TrackingException {
		// A queue with no user or no events returns before the config is checked, so an invalid
		// config only throws once there is something to send.
		if (user == null || events.isEmpty())
			return "";

		try {
			config.validateRequiredValuesOrThrowException();
		} catch (ConfigException e) {
			throw new TrackingException("config is invalid: " + e.getMessage(), e);
		}

		StringBuilder sb = new StringBuilder();
		// Everything goes into one builder, and appendKeyValue adds '&' only when the builder is
		// non-empty, so the order of these calls is the order of fields in the body.
		config.append("", sb, false);
		TrackingUtil.appendKeyValue("", sb, "UniqueCustomerIdentifier", user.getUniqueCustomerIdentifier());
		TrackingUtil.appendKeyValue("", sb, "ClientIP", user.getClientIP());
		TrackingUtil.appendKeyValue("", sb, "UniqueConfigToken", config.getUniqueConfigToken(user));

		for (int i = 0; i < events.size(); i++) {
			Event event = events.get(i);
			// Example: the second event gets the prefix Events[1], so its name is sent as
			// Events[1][Name] and a data entry Value as Events[1][Data][Value], each URL-encoded.
			String prefix = "Events[" + i + "]";
			TrackingUtil.appendKeyValue(prefix, sb, "Name", event.name);
			TrackingUtil.appendKeyValue(prefix, sb, "Timestamp", String.valueOf(event.timestamp));
			for (Map.Entry<String, String> entry : event.data.entrySet())
				TrackingUtil.appendKeyValue(prefix + "[Data]", sb, entry.getKey(), entry.getValue());
		}

		return sb.toString();
	}

	private static final class Event {
		private final String name;
		private final Map<String, String> data;
		private final long timestamp;

		private Event(String name, Map<String, String> data, long timestamp) {
			this.name = name;
			this.data = data;
			this.timestamp = timestamp;
		}
	}
}
