// Stand-in for the Facebook Audience Network SDK, which can't be had here: no network, no ads.
// A load finishes on the main thread, after the caller has had the chance to set its listener,
// and reports an empty ad as loaded; show() displays nothing and reports it as displayed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdLoaded(InterstitialAd.this);
			}
		});
	}

	public void show() {
		if (listener != null)
			listener.onInterstitialDisplayed(this);
	}
}
