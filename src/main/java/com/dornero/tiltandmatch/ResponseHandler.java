/*
 * Holds a single static observer and forwards each billing result to it through the observer's
 * post methods. register replaces any earlier observer. Every method locks the class, so a forward
 * never interleaves with a register or unregister.
 */
package com.dornero.tiltandmatch;

import com.dornero.tiltandmatch.BillingService.RequestPurchase;
import com.dornero.tiltandmatch.BillingService.RestoreTransactions;
import com.dornero.tiltandmatch.Consts.PurchaseState;
import com.dornero.tiltandmatch.Consts.ResponseCode;

/**
 * Hands the billing service's answers to the registered observer; answers that come while none is
 * registered are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// This is an identity check, so an activity that unregisters after a newer one has
		// registered leaves the newer one in place.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	static synchronized void purchaseResponse(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
		}
	}

	static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}
