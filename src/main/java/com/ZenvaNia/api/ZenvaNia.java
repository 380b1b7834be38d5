/*
 * Contract for recording player analytics events, implemented by a recorder that queues events and
 * by a no-op variant returned when tracking is disabled. Callers obtain an instance from
 * TrackingFactory, call track methods, then take getEvents and hand them to TrackingTransport to
 * send.
 */
package com.ZenvaNia.api;

import java.util.Map;

public interface ZenvaNia {

	public void trackClick(String uniqueCustomerClickToken,
			String marketingIdentifier, String landingPageId);

	/**
	 * In the queuing implementation, overloads without gameCurrency behave as if an empty map were
	 * passed.
	 */
	public void trackFeatureUsage(String featureType, String featureSubType,
			String featureSubSubType, int quantity);

	public void trackFeatureUsage(String featureType, String featureSubType, String featureSubSubType,
			Map<String,String> gameCurrency, int quantity);

	public void trackLevelup(int level);

	public void trackLogin();
	
	public void trackLogout();

    public void trackSignup();

	public void trackSignup(String marketingIdentifier);

	public void trackSignup(String marketingIdentifier, String landingPage);
	
	public void trackSignup(String marketingIdentifier, String marketingPartner, String marketingCampaign, String marketingAd, String landingPage);

	public void trackUserBirthyear(int birthyear);

	/**
	 * The only method here declaring a checked exception, because the queuing implementation
	 * rejects values other than male or female.
	 */
	public void trackUserGender(String gender) throws TrackingException;

	public void trackViralityInvitation(String inviteType,
			String inviteMessageToken, int quantity);

	public void trackViralityInviteAcceptance(
			String inviteType,
			String inviteMessageToken,
			String sourceUniqueCustomerIdentifier);
	
	public void trackVirtualCurrencyChargeback(double virtualCurrencyAmount,
			String paymentType, double revenue, String revenueCurrency,
			double payout, String payoutCurrency);
	
	public void trackVirtualCurrencyPurchase(double virtualCurrencyAmount,
			String paymentType, double revenue, String revenueCurrency,
			double payout, String payoutCurrency);

	public void trackVirtualGoodsFeaturePurchase(String featureType,
			String featureSubType, double virtualCurrencyAmount, int quantity,
			boolean isFreeAction);
	public void trackVirtualGoodsFeaturePurchase(String featureType,
			String featureSubType, double virtualCurrencyAmount,
			Map<String, String> gameCurrency, int quantity, boolean isFreeAction);
	
	public void trackVirtualGoodsItemPurchase(String itemType,
			TrackingItem item, double virtualCurrencyAmount, int quantity,
			boolean isFreeAction);
	public void trackVirtualGoodsItemPurchase(String itemType,
			TrackingItem item, double virtualCurrencyAmount,
			Map<String, String> gameCurrency, int quantity, boolean isFreeAction);

	/**
	 * Sets the timestamp attached to events tracked afterwards; the no-op variant ignores it.
	 */
	public void setTimestamp(long timestamp);
	
	/**
	 * Returns the collection to commit; the queuing implementation returns its own live
	 * collection, so a successful commit clears what it holds.
	 */
	public TrackingEvents getEvents();
}
