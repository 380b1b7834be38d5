/*
 * Chooses the tracker for a player: the shared no-op instance when the config is disabled,
 * otherwise a new recorder for that player's address and space-qualified identifier, e.g. "Test
 * Space::1" for player 1.
 */
package com.ZenvaNia.api;

public abstract class TrackingFactory {

	private static final String DEFAULT_IP = "127.0.0.1";

	public static ZenvaNia createFor(long playerId, String clientIP, TrackingConfig config) {
		ZenvaNia tracking;

		if (!config.isEnabled()) {
			tracking = NoTrackingImpl.INSTANCE;
		} else {
			String uniqueIdentifier = config.generateUniqueIdentifier(playerId);
			tracking = TrackingImpl.newTrackingFor(UniqueUser.of(clientIP, uniqueIdentifier));
		}

		return tracking;
	}

	public static ZenvaNia createFor(long playerId, TrackingConfig config) {
		return TrackingFactory.createFor(playerId, DEFAULT_IP, config);
	}

	public static ZenvaNia noTracking() {
		return NoTrackingImpl.INSTANCE;
	}
}
