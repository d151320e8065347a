// Stand-in for the Wazz ad SDK (no registry serves it, and an ad service is not rebuilt).
// It tracks the activity it was made for by name; offline no ad loads, so none is ready unless
// a test's own call to makeAdReady made one, and showAd() uses a ready ad up.
package org.wazzapps.sdk;

import android.app.Activity;
import android.util.Log;

public class WazzAdvertising {

	private boolean adReady;

	public WazzAdvertising(Activity activity) {
		Log.d("WazzAdvertising", "tracking " + ((WazzTrackedActivity) activity).getActivityName());
	}

	public void loadAd() {
	}

	public boolean isAdReady() {
		return adReady;
	}

	/**
	 * Only clears the ready flag and shows nothing on screen, unlike the SDK, which displays the
	 * ad. A test can only see isAdReady turn false.
	 */
	public void showAd() {
		adReady = false;
	}

	public void makeAdReady() {
		adReady = true;
	}
}
