/*
 * Facebook interstitial callback bound to one AdScreen. A loaded ad is shown only when a running
 * process with the app's package name is in the foreground, and then the screen's
 * interstitialShown flag is set. Clicking or dismissing an ad loads a new one into the shared
 * static field and reattaches this listener, so the cycle repeats. An error only sets the static
 * adFailed flag.
 */
package com.lansalix.to.text.note;

import android.app.ActivityManager;
import android.content.Context;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;

final class AdScreenInterstitialListener implements InterstitialAdListener
{
	final AdScreen adScreen;

	AdScreenInterstitialListener(AdScreen adscreen) 
	{
		adScreen = adscreen;
	}

	@Override
	public final void onError(Ad ad, AdError adError) 
	{
		AdScreen.adFailed = true;
	}

	@Override
	public final void onAdLoaded(Ad ad) 
	{
		// only show the interstitial while the app is in the foreground
		boolean foreground =false;
		ActivityManager activityManager = (ActivityManager)adScreen.getSystemService( Context.ACTIVITY_SERVICE );
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if(processes != null)
		{
			String packageName = adScreen.getPackageName();
			// A process counts only in the foreground and with this package's name. A null list or no
			// match skips show().
			for(ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processes)
				if(    runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningAppProcessInfo.processName.equals(packageName))
				{
					foreground = true;
					break;
				}
		}
		if(foreground)
		{
			AdScreen.facebookInterstitial.show();
			adScreen.interstitialShown = true;
		}
	}

	@Override
	public final void onAdClicked(Ad ad) 
	{
		// The listener has to be set again because loadFacebookInterstitial replaced the static
		// field with a new instance that has none.
		adScreen.loadFacebookInterstitial();
		AdScreen.facebookInterstitial.setAdListener(this);
	}

	@Override
	public final void onInterstitialDisplayed(Ad ad) 
	{
	}

	@Override
	public final void onInterstitialDismissed(Ad ad) 
	{
		adScreen.loadFacebookInterstitial();
		AdScreen.facebookInterstitial.setAdListener(this);
	}
}
