package com.ZenvaNia;

import com.ZenvaNia.api.ConfigException;
import com.ZenvaNia.api.ZenvaNia;
import com.ZenvaNia.api.TrackingConfig;
import com.ZenvaNia.api.TrackingEvents;
import com.ZenvaNia.api.TrackingException;
import com.ZenvaNia.api.TrackingFactory;
import com.ZenvaNia.api.TrackingItem;
import com.ZenvaNia.api.TrackingTransport;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

/**
 * Sample run that records one event of each kind and commits them.
 */
public class Test {
	/**
	 * Records one event of each kind against a single tracker, then sends them all in one commit.
	 */
	public static void main(String[] args) throws TrackingException, ConfigException, IOException {
		
		TrackingConfig config = new TrackingConfig();
		
		// setApiKey and setSecretKey throw ConfigException unless the value is 32 to 40 lowercase
		// hex digits.
		config.setApiKey("7357735773577357735773577357735773577357");
		config.setSecretKey("7357735773577357735773577357735773577357");
		
		config.setSpace("Test Space");
		config.setLanguage("de_DE");
		config.setVersion("Test");
		
		config.setEnabled(true);
		
		// A positive config timestamp is written as the Timestamp field; zero or less falls back
		// to the current Unix seconds.
		config.setTimestamp(1332263324L);
		
		// host and uri are set separately, with %1$s as placeholder
		// where the ApiKey is set
		config.setTrackerUrl("dataimport.tracker.honeytracks.com",
				"/?ApiKey=%1$s");

		Map<String, String> gameCurrency = Maps.newHashMap();
		gameCurrency.put("Gold", "1000");
		gameCurrency.put("Crystal", "2000");
		// A key with quotes, a backslash and an ampersand, to exercise how GameCurrency is
		// encoded.
		gameCurrency.put("Weired \" ' \\Resource &", "1234");

		// Tracking is enabled, so this gives a TrackingImpl for the identifier "Test Space::1"; a
		// disabled config would give the shared no-op tracker.
		ZenvaNia ht = TrackingFactory.createFor(1, "203.0.113.123", config); // Important: Insert a real IP ! 
		
		// TEST TRACK CLICK
		System.out.print("ht.TrackClick()...");
		ht.trackClick("UniqueClickToken","Marketing Identifier","Landing Page");
		System.out.println("done.");

		// The click above kept this tracker's initial timestamp of 0; only events recorded after
		// this call carry 1332263330.
		ht.setTimestamp(1332263330L); // add some seconds as time shall progress due testing

		// TEST TRACK FEATURE USEAGE
		System.out.print("ht.TrackFeatureUsage()...1...");
		ht.trackFeatureUsage("TestFeature 1", "TestSubFeature 1",
				"TestThirdSubFeature 1", 1);
		System.out.print("done...2...");
		ht.trackFeatureUsage("TestFeature 2", "TestSubFeature 2",
				"TestThirdSubFeature 2", gameCurrency, 2);
		System.out.println("done.");

		// TEST TRACK LEVELUP
		System.out.print("ht.TrackLevelup()...");
		ht.trackLevelup(1);
		System.out.println("done.");

		// TEST TRACK LOGIN
		System.out.print("ht.TrackLogin()...");
		ht.trackLogin();
		System.out.println("done.");

		// TEST TRACK SIGNUP
		System.out.print("ht.TrackSignup()...");
		ht.trackSignup();
		System.out.println("done.");

		// TEST TRACK USER BIRTHYEAR
		System.out.print("ht.TrackUserBirthyear()...");
		ht.trackUserBirthyear(1983);
		System.out.println("done.");

		// TEST TRACK USER GENDER
		System.out.print("ht.TrackUserGender()...");
		ht.trackUserGender("male");
		// Only male or female are accepted, in any case; any other value throws TrackingException.
		ht.trackUserGender("female");
		System.out.println("done.");

		// TEST TRACK VIRALITY INVITATION
		System.out.print("ht.TrackViralityInvitation()...");
		ht.trackViralityInvitation("TEST INVITE TYPE", "TEST MESSAGE", 1);
		System.out.println("done.");

		// TEST TRACK VIRALITY INVITEACCEPTANCE
		System.out.print("ht.TrackViralityInviteAcceptance()...");
		ht.trackViralityInviteAcceptance("TEST TYPE", "TEST MESSAGE", "u123");
		System.out.println("done.");

		// TEST TRACK VIRTUALCURRENCYCHARGEBACK
		System.out.print("ht.TrackVirtualCurrencyChargeback()...");
		ht.trackVirtualCurrencyChargeback(123, "TEST PAYMENT", 9.99, "EUR", 9.80, "EUR");
		System.out.println("done.");
		
		// TEST TRACK VIRTUALCURRENCYPURCHASE
		System.out.print("ht.TrackVirtualCurrencyPurchase()...");
		ht.trackVirtualCurrencyPurchase(123, "TEST PAYMENT", 9.99, "EUR", 9.80, "EUR");
		System.out.println("done.");
		
		// TEST TRACK VIRTUALGOODSFEATUREPURCHASE
		System.out.print("ht.TrackVirtualGoodsFeaturePurchase()...");
		ht.trackVirtualGoodsFeaturePurchase("TEST FEATURE TYPE", "TEST FEATURE SUB TYPE", 10.0, 1, false);
		System.out.println("done.");
		
		// TEST TRACK VIRTUALGOODSITEMPURCHASE
		System.out.print("ht.TrackVirtualGoodsItemPurchase()...");
		ht.trackVirtualGoodsItemPurchase("TEST ITEM TYPE", new TrackingItem("Item01", "Test Item", "http://path.example/items/image.png"), 123, 1, false);
		System.out.println("done.");
		
		
		// TEST EVENT TRACKING COMMIT
		System.out.print("ht.commit()...");
		TrackingEvents events = ht.getEvents();
		// Sends the queued events and clears them only after a successful send.
		TrackingTransport.of(config).commit(events);
		System.out.println("done.");
	}
}
