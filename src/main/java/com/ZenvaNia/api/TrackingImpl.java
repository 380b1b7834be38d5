/*
 * Records tracking calls as named events in one TrackingEvents collection created per user by
 * newTrackingFor. Each method turns its arguments into string key-value pairs and passes them with
 * the current timestamp to addEvent; the simpler overloads delegate to fuller ones with an empty
 * game-currency map. The events are read back through getEvents, which is what TrackingTransport
 * commits, so calls here only queue data and never send it.
 */
package com.ZenvaNia.api;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;

public final class TrackingImpl implements ZenvaNia {
	/**
	 * Passed by value with every event added while it holds this number; changing it later does
	 * not alter events already queued.
	 */
	private long timestamp = 0;
	private final TrackingEvents events;
	
	private TrackingImpl(TrackingEvents events) {
		this.events = events;
	}

	/**
	 * The only way to get an instance, since the constructor is private; the factory calls it on
	 * each createFor for an enabled config.
	 */
	protected static ZenvaNia newTrackingFor(UniqueUser user) {
		return new TrackingImpl(TrackingEvents.of(user));
	}
	
	@Override
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	

	
	@Override
	public void trackClick(String uniqueCustomerClickToken, String marketingIdentifier,
			String landingPageId) {
		
		// ImmutableMap.of rejects null keys and values with a NullPointerException, so every
		// argument here must be non-null; the same holds for the builder-made maps in this class.
		events.addEvent("User::Click",
				ImmutableMap.of("UniqueCustomerClickToken",uniqueCustomerClickToken,"MarketingIdentifier",marketingIdentifier,"LangingPageId",landingPageId),
				timestamp);
	}
	
	@Override
	public void trackFeatureUsage(String featureType, String featureSubType, String featureSubSubType, int quantity) {
		// Passing an empty map means the event still carries a GameCurrency key, holding the
		// encoding of an empty map.
		trackFeatureUsage(featureType, featureSubType, featureSubSubType, Collections.<String,String>emptyMap(), quantity);
	}

	@Override
	public void trackFeatureUsage(String featureType, String featureSubType, String featureSubSubType, Map<String,String> gameCurrency, int quantity){
		
		// The whole currency map goes into the event as one string from TrackingUtil.encode under
		// a single GameCurrency key.
		events.addEvent("Feature::Usage", 
				ImmutableMap.of(
					"FeatureType",	featureType,
					"FeatureSubType", featureSubType,
					"FeatureSubSubType", featureSubSubType,
					"GameCurrency", TrackingUtil.encode(gameCurrency),
					"Quantity",	String.valueOf(quantity)),
				timestamp);
	}

	@Override
	public void trackLevelup(int level) {
		events.addEvent("User::Levelup", ImmutableMap.of("Value",String.valueOf(level)), timestamp);
	}

	@Override
	public void trackLogin() {
		// Events with no attributes use the addEvent overload that takes only a name and a
		// timestamp.
		events.addEvent("User::Login", timestamp);
	}
	
	@Override
	public void trackLogout() {
		events.addEvent("User::Logout", timestamp);
	}

	@Override
	public void trackSignup() {
		events.addEvent("User::Signup", timestamp);
	}

	@Override
	public void trackSignup(String marketingIdentifier) {
		events.addEvent("User::Signup", ImmutableMap.of("MarketingIdentifier",marketingIdentifier), timestamp);
	}
	
	@Override
	public void trackSignup(String marketingIdentifier, String landingPage) {
		events.addEvent("User::Signup", ImmutableMap.of("MarketingIdentifier",marketingIdentifier,"LandingPage",landingPage), timestamp);
	}
	
	@Override
	public void trackSignup(String marketingIdentifier, String marketingPartner, String marketingCampaign, String marketingAd, String landingPage) {
		events.addEvent("User::Signup",
				ImmutableMap.of(
					"MarketingIdentifier",	marketingIdentifier,
					"PartnerName", marketingPartner,
					"CampaignName", marketingCampaign,
					"AdName", marketingAd,
					"LandingPage", landingPage),
				timestamp);
	}
	
	@Override
	public void trackViralityInvitation(String inviteType, String inviteMessageToken, int quantity) {
		events.addEvent("Virality::Invitation",
				ImmutableMap.of(
					"InviteType",	inviteType,
					"InviteMessageToken", inviteMessageToken,
					"Quantity", String.valueOf(quantity)),
				timestamp);
	}

	@Override
	public void trackViralityInviteAcceptance(String inviteType, String inviteMessageToken, String sourceUniqueCustomerIdentifier) {
		// toString on a String returns it unchanged, but a null identifier fails here with a
		// NullPointerException.
		events.addEvent("Virality::Invitation::Acceptance", 
				ImmutableMap.of(
					"InviteType", inviteType,
					"InviteMessageToken", inviteMessageToken,
					"SourceUniqueCustomerIdentifier", sourceUniqueCustomerIdentifier.toString()),
				timestamp);
	}

	@Override
	public void trackVirtualCurrencyChargeback(double virtualCurrencyAmount, String paymentType, double revenue, String revenueCurrency, double payout, String payoutCurrency) {
		// Math.abs makes the currency amount non-negative, so -500 and 500 are both recorded as
		// "500.0"; revenue and payout keep their sign.
		events.addEvent("VirtualCurrencies::Chargeback",
				ImmutableMap.<String, String>builder()
						.put("VirtualCurrencyAmount", String.valueOf(Math.abs(virtualCurrencyAmount)))
						.put("PaymentType", paymentType)
						.put("Revenue", String.valueOf(revenue))
						.put("RevenueCurrency", revenueCurrency)
						.put("Payout", String.valueOf(payout))
						.put("PayoutCurrency", payoutCurrency)
						.build(),
				timestamp);
	}

	@Override
	public void trackVirtualCurrencyPurchase(double virtualCurrencyAmount, String paymentType, double revenue, String revenueCurrency, double payout, String payoutCurrency) {
		events.addEvent("VirtualCurrencies::Buy",
				ImmutableMap.<String, String>builder()
						.put("VirtualCurrencyAmount", String.valueOf(Math.abs(virtualCurrencyAmount)))
						.put("PaymentType", paymentType)
						.put("Revenue", String.valueOf(revenue))
						.put("RevenueCurrency", revenueCurrency)
						.put("Payout", String.valueOf(payout))
						.put("PayoutCurrency", payoutCurrency)
						.build(),
				timestamp);
	}

	@Override
	public void trackVirtualGoodsFeaturePurchase(String featureType, String featureSubType, double virtualCurrencyAmount, int quantity, boolean isFreeAction) {
		trackVirtualGoodsFeaturePurchase(featureType, featureSubType, virtualCurrencyAmount, Collections.<String, String>emptyMap(), quantity, isFreeAction);
	}

	@Override
	public void trackVirtualGoodsFeaturePurchase(String featureType, String featureSubType, double virtualCurrencyAmount, Map<String, String> gameCurrency, int quantity, boolean isFreeAction) {
		// The event name embeds both types, e.g. "Potion" and "Heal" give
		// "VirtualGoods::Potion::Heal", and the same values are repeated as attributes.
		events.addEvent("VirtualGoods::" + featureType + "::" + featureSubType,
				ImmutableMap.<String, String>builder()
						.put("Value", String.valueOf(Math.abs(virtualCurrencyAmount)))
						.put("Quantity", String.valueOf(quantity))
						.put("GameCurrency", TrackingUtil.encode(gameCurrency))
						.put("FeatureType", featureType)
						.put("FeatureSubType", featureSubType)
						.put("IsFreeAction", isFreeAction ? "true" : "false")
						.build(),
				timestamp);
	}

	@Override
	public void trackVirtualGoodsItemPurchase(String itemType, TrackingItem item, double virtualCurrencyAmount, int quantity, boolean isFreeAction) {
		trackVirtualGoodsItemPurchase(itemType, item, virtualCurrencyAmount, Collections.<String, String>emptyMap(), quantity, isFreeAction);
	}

	@Override
	public void trackVirtualGoodsItemPurchase(String itemType, TrackingItem item, double virtualCurrencyAmount, Map<String, String> gameCurrency, int quantity, boolean isFreeAction) {
		// itemType is appended to the event name, and the item is stored as one encoded string of
		// its getMap() content under the Item key.
		events.addEvent("VirtualGoods::Item::Buy::" + itemType,
				ImmutableMap.<String, String>builder()
						.put("Value", String.valueOf(Math.abs(virtualCurrencyAmount)))
						.put("Quantity", String.valueOf(quantity))
						.put("GameCurrency", TrackingUtil.encode(gameCurrency))
						.put("ItemType", itemType)
						.put("Item", TrackingUtil.encode(item.getMap()))
						.put("IsFreeAction", isFreeAction ? "true" : "false")
						.build(),
				timestamp);
	}

	@Override
	public void trackUserBirthyear(int birthyear) {
		trackUserProfile("Birthyear", String.valueOf(birthyear));
	}

	@Override
	public void trackUserGender(String gender) throws TrackingException {
		// The check ignores case, so "MALE" passes and is stored with its original casing; any
		// other value throws before an event is queued.
		if(gender.compareToIgnoreCase("male")!=0 && gender.compareToIgnoreCase("female")!=0)
			throw new TrackingException("gender have to be male or female, " + gender + " given.");
		
		trackUserProfile("Gender", gender);
	}
	
	/**
	 * Birthyear and gender share the User::Profile event and are told apart by the Type attribute.
	 */
	private void trackUserProfile(String type, String value) {
		events.addEvent("User::Profile", ImmutableMap.of("Type", type, "Value", value), timestamp);
	}

	@Override
	public TrackingEvents getEvents() {
		return events;
	}
}
