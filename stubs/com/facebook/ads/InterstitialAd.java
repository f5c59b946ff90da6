// Stand-in for the Facebook Audience Network SDK, which is not served here: only what the mixer
// calls. No ad ever loads, so isAdLoaded() is false and show() is never reached.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
	private InterstitialAdListener adListener;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Reports the error at once on the caller's thread, whereas the SDK answers only after a
	 * network request.
	 */
	public void loadAd() {
		if (adListener != null) {
			adListener.onError(this, new AdError("No ad network in this build"));
		}
	}

	public boolean isAdLoaded() {
		return false;
	}

	public boolean show() {
		return false;
	}
}
