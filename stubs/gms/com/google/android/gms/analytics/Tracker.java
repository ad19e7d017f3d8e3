// Stand-in for the Google Analytics class Tracker; used because the real library is not available in this build.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
	private static final String TAG = "GAv4-stub";

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	// nothing is sent: the hit is only logged
	public void send(Map<String, String> hit) {
		Log.i(TAG, "send tid=" + trackingId + " screen=" + screenName + " hit=" + hit);
	}
}
