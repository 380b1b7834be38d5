package com.ZenvaNia.api;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * An item bought with virtual goods; its map is encoded into the event's Item value.
 */
public class TrackingItem {
	private final String id;
	private final String name;
	private final String imageUrl;

	public TrackingItem(String id, String name, String imageUrl) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public Map<String, String> getMap() {
		return ImmutableMap.of("Id", id, "Name", name, "Image", imageUrl);
	}
}
