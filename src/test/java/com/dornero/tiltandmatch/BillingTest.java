/*
 * Runs the game activity under Robolectric with a billing service bound to the market's bind
 * intent. It checks the in-app-purchase flow through the iAP events in the log, the saved
 * preferences and the dialogs shown. startWith registers the service for the bind intent before
 * building the activity, so any bind during setup() already finds it. Tests without a registered
 * service get no binder, and declareActionUnbindable refuses the bind itself.
 */
package com.dornero.tiltandmatch;

import static com.dornero.tiltandmatch.ShockBlockAndroidTest.idle;
import static com.dornero.tiltandmatch.ShockBlockAndroidTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The same action and package that bindToMarketBillingService uses, so the shadow matches the
	 * app's bind.
	 */
	private static final Intent BIND = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);

	/** Google Play's stand-in set to paid, here in the tests alone. */
	static class PaidMarketBillingService extends MarketBillingService {
		@Override
		protected int purchase(String itemId, Bundle response) {
			Bundle purchase = new Bundle();
			purchase.putString("ITEM_ID", itemId);
			// State 0 maps to PURCHASED through Consts.PurchaseState.valueOf.
			purchase.putInt("PURCHASE_STATE", 0);
			purchase.putLong("PURCHASE_TIME", 1332263330000L);
			ArrayList<Bundle> purchases = new ArrayList<Bundle>();
			purchases.add(purchase);
			response.putParcelableArrayList("PURCHASES", purchases);
			return RESULT_OK;
		}
	}

	private static ActivityController<ShockBlockAndroid> startWith(MarketBillingService service) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				BIND, new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), service);
		return Robolectric.buildActivity(ShockBlockAndroid.class).setup();
	}

	private static List<String> iapEvents() {
		List<String> events = new ArrayList<String>();
		// Keeps only the purchase events of the log, in logged order.
		for (String message : log("FlurryAgent"))
			if (message.startsWith("logEvent iAP"))
				events.add(message);
		return events;
	}

	@Test
	public void unpaidPurchaseIsCanceled() {
		ShockBlockAndroid activity = startWith(new MarketBillingService()).get();
		ShockBlockAndroid.beginiAP1();
		idle();
		// The plain service leaves the purchase unpaid, so the game logs a cancel, saves nothing
		// and shows no error.
		assertEquals(List.of("logEvent iAPBegin {id=levelpack1}", "logEvent iAPCanceled {id=levelpack1}"), iapEvents());
		assertFalse(activity.getPreferences(Activity.MODE_PRIVATE).contains("hasPurchased"));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void paidPurchaseUnlocksThePackOnceFirst() {
		ActivityController<ShockBlockAndroid> controller = startWith(new PaidMarketBillingService());
		ShockBlockAndroid activity = controller.get();
		ShockBlockAndroid.beginiAP2();
		idle();
		// A pause and resume come between the two buys. The second completion has no firstPurchase
		// flag, and hasPurchased ends up true.
		controller.pause().resume();
		ShockBlockAndroid.beginiAP2();
		idle();
		assertEquals(List.of("logEvent iAPBegin {id=levelpack2}", "logEvent iAPComplete {id=levelpack2, firstPurchase=1}",
				"logEvent iAPBegin {id=levelpack2}", "logEvent iAPComplete {id=levelpack2}"), iapEvents());
		assertTrue(activity.getPreferences(Activity.MODE_PRIVATE).getBoolean("hasPurchased", false));
	}

	@Test
	public void newInstallRestoresOnce() {
		ShockBlockAndroid activity = startWith(new MarketBillingService()).get();
		// Start-up with a working service clears newInstall.
		assertFalse(activity.getPreferences(Activity.MODE_PRIVATE).getBoolean("newInstall", true));
	}

	@Test
	public void serviceWithoutBinderCountsAsUnsupported() {
		// With no service registered, the error dialog shows at start, newInstall stays set, and a
		// purchase fails.
		ShockBlockAndroid activity = Robolectric.buildActivity(ShockBlockAndroid.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.getPreferences(Activity.MODE_PRIVATE).getBoolean("newInstall", true));
		ShockBlockAndroid.beginiAP1();
		idle();
		assertEquals(List.of("logEvent iAPBegin {id=levelpack1}", "logEvent iAPFailed {id=levelpack1}"), iapEvents());
	}

	@Test
	public void refusedBindShowsTheErrorAndFails() {
		// The bind is refused outright, so runRequest returns false without queuing. The game then
		// shows the error and logs a failure.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		Robolectric.buildActivity(ShockBlockAndroid.class).setup();
		ShockBlockAndroid.beginiAP1();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("logEvent iAPBegin {id=levelpack1}", "logEvent iAPFailed {id=levelpack1}"), iapEvents());
	}
}
