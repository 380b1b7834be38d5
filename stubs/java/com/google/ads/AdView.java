// Stand-in for the ads SDK's banner view (no served package has this API): fetches no ads and
// records each call in the Android log under the tag "AdView".
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	private static final String TAG = "AdView";

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		Log.i(TAG, "created for " + adUnitId);
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd");
	}
}
