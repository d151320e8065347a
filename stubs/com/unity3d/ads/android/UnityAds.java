// Stand-in for the Unity Ads SDK (no registry serves it, and an ad service is not rebuilt).
// No ad network is reachable, so no video is ready unless a test's own call to makeVideoReady
// made one; show() plays a ready video through to its end and reports it to the listener.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

	private static IUnityAdsListener listener;
	private static String zone;
	private static boolean videoReady;

	/**
	 * Ignores the activity and the game id and only stores the listener, whereas the SDK starts
	 * fetching ads. Nothing here ever fetches, so onFetchCompleted and onFetchFailed are never
	 * called.
	 */
	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		setListener(listener);
	}

	public static void setListener(IUnityAdsListener newListener) {
		listener = newListener;
	}

	public static void setTestMode(boolean testMode) {
	}

	public static void changeActivity(Activity activity) {
	}

	public static boolean canShow() {
		return videoReady;
	}

	public static void setZone(String newZone) {
		zone = newZone;
	}

	/**
	 * Calls every callback at once on the calling thread and always reports the video as not
	 * skipped, whereas the SDK opens a full-screen player and calls back only when playback ends.
	 */
	public static void show() {
		if (!videoReady) return;
		videoReady = false;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(zone, false);
		listener.onHide();
	}

	public static void makeVideoReady() {
		videoReady = true;
	}
}
