// Stand-in for the ads SDK's full-screen ad. There is no ad network: nothing loads or shows,
// isLoaded() is false, and each load is reported to the listener as failed with no fill (3).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private AdListener listener;
	private boolean loadPending;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loadPending = true;
		// Fails inside loadAd; the SDK reports later, asynchronously.
		reportFailure();
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
		reportFailure();
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

	private void reportFailure() {
		if (loadPending && listener != null) {
			loadPending = false;
			listener.onAdFailedToLoad(3);
		}
	}
}
