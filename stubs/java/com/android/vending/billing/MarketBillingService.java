// Stand-in for Google Play's in-app billing service, which is not rebuilt. It answers unpaid:
// billing is supported, a purchase ends with RESULT_USER_CANCELED, and a restore with RESULT_OK and
// nothing owned. A malformed request gets RESULT_DEVELOPER_ERROR.
package com.android.vending.billing;

import android.os.Bundle;

public class MarketBillingService extends IMarketBillingService.Stub {
	protected static final int RESULT_OK = 0;
	protected static final int RESULT_USER_CANCELED = 1;
	protected static final int RESULT_DEVELOPER_ERROR = 5;

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		int code;
		if (request.getInt("API_VERSION") != 1 || request.getString("PACKAGE_NAME") == null)
			code = RESULT_DEVELOPER_ERROR;
		else if ("CHECK_BILLING_SUPPORTED".equals(method) || "RESTORE_TRANSACTIONS".equals(method))
			code = RESULT_OK;
		else if ("REQUEST_PURCHASE".equals(method) && request.getString("ITEM_ID") != null)
			code = purchase(request.getString("ITEM_ID"), response);
		else
			code = RESULT_DEVELOPER_ERROR;
		response.putInt("RESPONSE_CODE", code);
		return response;
	}

	/**
	 * Nobody pays here: the user cancels every purchase.
	 */
	protected int purchase(String itemId, Bundle response) {
		return RESULT_USER_CANCELED;
	}
}
