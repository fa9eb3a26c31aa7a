// Stand-in for the HomeSDK interstitial, which can't be had here: it never has an ad ready.
package com.homesdk.interstitial;

public class FullscreenAd {
	public boolean isReady() {
		return false;
	}

	public void showInterstitialAd() {
	}
}
