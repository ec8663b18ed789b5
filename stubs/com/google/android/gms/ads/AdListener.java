// Stand-in for the ads SDK's listener, which no registry here serves: only the callbacks the app
// overrides. There is no ad network, so onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
