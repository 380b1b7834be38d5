/*
 * Sends billing requests to the market's billing service over a bound connection and passes each
 * answer to ResponseHandler. A request runs at once when a service interface is held. Otherwise
 * the class binds and the request waits in mPendingRequests until onServiceConnected drains the
 * queue in arrival order. Every request shares mService, and a remote failure or a disconnect
 * clears it, so the next request binds again. Each subclass names its method, may add bundle
 * fields, and picks which ResponseHandler callback gets the code.
 */
package com.dornero.tiltandmatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.dornero.tiltandmatch.Consts.PurchaseState;
import com.dornero.tiltandmatch.Consts.ResponseCode;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The app's client of Google Play's billing service. Requests made before the service is connected
 * are queued and sent once it is; each answer goes to ResponseHandler.
 */
public class BillingService implements ServiceConnection {
	private static final String TAG = "BillingService";

	/**
	 * FIFO of requests waiting for the binding; onServiceConnected removes them from the head.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	private IMarketBillingService mService;
	/**
	 * Must be set before any request runs, because binding, unbinding and the package name all use
	 * it.
	 */
	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	abstract class BillingRequest {
		private final String mMethod;

		BillingRequest(String method) {
			mMethod = method;
		}

		/**
		 * Sends the request, or queues it until the service is connected; false when the service
		 * can't be bound.
		 */
		boolean runRequest() {
			if (mService != null) {
				run();
				return true;
			}
			// The request is queued only when the bind call was accepted. With a refused bind it
			// is dropped and the caller sees false.
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		void run() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			// Every request carries API version 1 and the app's package name besides its method,
			// and subclasses add the rest through addParams.
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			addParams(request);
			try {
				// Purchases in the answer are handed on before the request's own code, so an
				// observer gets the state change posted ahead of the purchase response.
				responseCodeReceived(purchasesReceived(mService.sendBillingRequest(request)));
			} catch (RemoteException e) {
				Log.w(TAG, "billing service failed on " + mMethod, e);
				// Clearing the interface makes the next runRequest bind again instead of reusing
				// the one that failed.
				mService = null;
				responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
			}
		}

		void addParams(Bundle request) {
		}

		abstract void responseCodeReceived(ResponseCode responseCode);
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.METHOD_CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			super(Consts.METHOD_REQUEST_PURCHASE);
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		public RestoreTransactions() {
			super(Consts.METHOD_RESTORE_TRANSACTIONS);
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * Hands each purchase of the answer to ResponseHandler, then gives the answer's code.
	 */
	private static ResponseCode purchasesReceived(Bundle response) {
		ArrayList<Bundle> purchases = response.getParcelableArrayList(Consts.BILLING_RESPONSE_PURCHASES);
		if (purchases != null) {
			for (Bundle purchase : purchases) {
				// The quantity is always 1. A state number outside the enum becomes CANCELED; for
				// example, 0 gives PURCHASED.
				ResponseHandler.purchaseResponse(
						PurchaseState.valueOf(purchase.getInt(Consts.PURCHASE_STATE)),
						purchase.getString(Consts.PURCHASE_ITEM_ID), 1,
						purchase.getLong(Consts.PURCHASE_TIME),
						purchase.getString(Consts.PURCHASE_DEVELOPER_PAYLOAD));
			}
		}
		// A missing code counts as RESULT_ERROR, as does any number past the enum's end; 0 is
		// RESULT_OK.
		return ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal()));
	}

	private boolean bindToMarketBillingService() {
		try {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
			// BIND_AUTO_CREATE lets the system start the service, and the connection arrives later
			// through onServiceConnected.
			if (mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
				return true;
			}
			Log.e(TAG, "could not bind to the billing service");
		} catch (SecurityException e) {
			Log.e(TAG, "not allowed to bind to the billing service", e);
		}
		return false;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/**
	 * Sends the queued requests, or fails them when no service came with the binding.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		while (!mPendingRequests.isEmpty()) {
			BillingRequest request = mPendingRequests.remove();
			// This is checked for each request because run() can clear mService on a
			// RemoteException. The rest of the queue is then failed rather than sent.
			if (mService != null) {
				request.run();
			} else {
				request.responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w(TAG, "billing service disconnected");
		// Queued requests stay queued, and the next runRequest binds again and adds to them.
		mService = null;
	}

	public void unbind() {
		try {
			mContext.unbindService(this);
		} catch (IllegalArgumentException e) {
			// Not bound; nothing to release.
		}
		mService = null;
	}
}
