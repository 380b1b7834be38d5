// Stand-in for Kontagent's analytics (no served package has this API): sends nothing and records
// each call in the Android log under the tag "Kontagent".
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Kontagent {
	private static final String TAG = "Kontagent";

	private Kontagent() {
	}

	public static void startSession(String apiKey, Context context, String mode) {
		Log.i(TAG, "startSession " + apiKey + " " + mode);
	}

	public static void stopSession() {
		Log.i(TAG, "stopSession");
	}

	public static void userInformation(Map<String, String> userInfo) {
		Log.i(TAG, "userInformation " + userInfo);
	}

	public static void customEvent(String eventName, Map<String, String> parameters) {
		Log.i(TAG, "customEvent " + eventName + " " + parameters);
	}

	public static void revenueTracking(int value, Map<String, String> parameters) {
		Log.i(TAG, "revenueTracking " + value + " " + parameters);
	}
}
