/*
 * Null-object implementation of the tracking interface: every track method and setTimestamp has an
 * empty body, so callers can record events unconditionally whether or not tracking is switched on.
 * TrackingFactory hands out the shared INSTANCE when the config is disabled or when noTracking()
 * is called, and getEvents still gives the transport something to commit even though no event has
 * been stored.
 */
package com.ZenvaNia.api;

import java.util.Map;

public final class NoTrackingImpl implements ZenvaNia {
	/**
	 * One shared instance is enough because the class holds no state; being protected static, it
	 * is reachable from the factory in the same package.
	 */
	protected static final ZenvaNia INSTANCE = new NoTrackingImpl();

	/**
	 * The timestamp is discarded because no event is ever created to carry it.
	 */
	@Override
	public void setTimestamp(long timestamp) {
		// do nothing.
	}

	@Override
	public void trackClick(String uniqueCustomerClickToken, String marketingIdentifier, String landingPageId) {
		// do nothing.
	}

	@Override
	public void trackFeatureUsage(String featureType, String featureSubType, String featureSubSubType, int quantity) {
		// do nothing.
	}

	@Override
	public void trackFeatureUsage(String featureType, String featureSubType, String featureSubSubType,
			Map<String, String> gameCurrency, int quantity) {
		// do nothing.
	}

	@Override
	public void trackLevelup(int level) {
		// do nothing.
	}

	@Override
	public void trackLogin() {
		// do nothing.
	}

	@Override
	public void trackLogout() {
		// do nothing.
	}

	@Override
	public void trackSignup() {
		// do nothing.
	}

	@Override
	public void trackSignup(String marketingIdentifier) {
		// do nothing.
	}

	@Override
	public void trackSignup(String marketingIdentifier, String landingPage) {
		// do nothing.
	}

	@Override
	public void trackSignup(String marketingIdentifier, String marketingPartner, String marketingCampaign, String marketingAd, String landingPage) {
		// do nothing.
	}

	@Override
	public void trackViralityInvitation(String inviteType, String inviteMessageToken, int quantity) {
		// do nothing.
	}

	@Override
	public void trackViralityInviteAcceptance(String inviteType, String inviteMessageToken, String sourceUniqueCustomerIdentifier) {
		// do nothing.
	}

	@Override
	public void trackVirtualCurrencyChargeback(double virtualCurrencyAmount, String paymentType, double revenue, String revenueCurrency, double payout,
			String payoutCurrency) {
		// do nothing.
	}

	@Override
	public void trackVirtualCurrencyPurchase(double virtualCurrencyAmount, String paymentType, double revenue, String revenueCurrency, double payout,
			String payoutCurrency) {
		// do nothing.
	}

	@Override
	public void trackVirtualGoodsFeaturePurchase(String featureType, String featureSubType, double virtualCurrencyAmount, int quantity, boolean isFreeAction) {
		// do nothing.
	}

	@Override
	public void trackVirtualGoodsFeaturePurchase(String featureType, String featureSubType, double virtualCurrencyAmount, Map<String, String> gameCurrency, int quantity,
			boolean isFreeAction) {
		// do nothing.
	}

	@Override
	public void trackVirtualGoodsItemPurchase(String itemType, TrackingItem item, double virtualCurrencyAmount, int quantity, boolean isFreeAction) {
		// do nothing.
	}

	@Override
	public void trackVirtualGoodsItemPurchase(String itemType, TrackingItem item, double virtualCurrencyAmount, Map<String, String> gameCurrency, int quantity, boolean isFreeAction) {
		// do nothing.
	}

	@Override
	public void trackUserBirthyear(int birthyear) {
		// do nothing.
	}

	/**
	 * Accepts any value, including the ones TrackingImpl rejects, so switching tracking off also
	 * removes the gender check and its exception.
	 */
	@Override
	public void trackUserGender(String gender) throws TrackingException {
		// do nothing.
	}

	@Override
	public TrackingEvents getEvents() {
		// Nothing is kept in this object, so each call returns whatever TrackingEvents.of() builds
		// instead of a stored collection.
		return TrackingEvents.of();
	}

}
