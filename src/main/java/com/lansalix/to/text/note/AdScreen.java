/*
 * Base activity that keeps the ad setup for activities built on it. It holds ad unit id constants,
 * static interstitial objects, and flags for resume state, request and failure. onResume and
 * onPause keep the static isResumed in step with the running screen, and onDestroy marks this
 * instance destroyed and releases any banner. The two load methods each build a fresh
 * interstitial, store it in a static field and start loading it. For the Facebook interstitial, a
 * listener such as AdScreenInterstitialListener, attached after loading, decides when it is shown.
 */
package com.lansalix.to.text.note;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.homesdk.interstitial.FullscreenAd;

public class AdScreen extends FragmentActivity
{
	/**
	 * Static, so one instance is shared by every AdScreen, and each loadAdmobInterstitial call
	 * replaces it.
	 */
	public static InterstitialAd admobInterstitial;

	public static final String MOBILECORE_ID = "YOUR_MOBILECORE_ID";
	public static final String FB_BANNERAD_ID = "YOUR_FB_BANNER_AD_ID";
	public static final String FB_NATIVEAD_ID = "YOUR_FB_NATIVE_AD_ID";
	public static final String FB_INTERSTITIAL_ID = "YOUR_FB_INTERSTITIAL_ID";
	public static com.facebook.ads.InterstitialAd facebookInterstitial;
	protected boolean interstitialShown;
	public static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
	public static final String ADMOB_BANNER_IMAGE_ID = "YOUR_ADMOB_BANNER_ID";
	public static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static final String MOBAD_PUBLISHER_ID = "YOUR_MOBAD_PUBLISHER_ID";
	
	/**
	 * Static, so it reflects whichever AdScreen last resumed or paused, not necessarily this
	 * instance.
	 */
	protected static boolean isResumed = false;
	protected static boolean admobRequested;
	protected static boolean adFailed;
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		isResumed = true;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		isResumed = false;
	}
    
	public NativeAdView.Type nativeAdType = NativeAdView.Type.HEIGHT_300;
	public AdView bannerAdView;
	public NativeAdViewAttributes nativeAdAttributes = new NativeAdViewAttributes();
	
	boolean destroyed;
	
	int accentColor = Color.parseColor("#fe563b");
	
	FullscreenAd homeFullscreenAd;

	public final void loadAdmobInterstitial()
	{
		Log.d("test", "loadAdmobInterstitial()");
		admobInterstitial = new InterstitialAd(this);
		admobInterstitial.setAdUnitId(ADMOB_INTERSTITIAL_ID);
		AdRequest ar = new AdRequest.Builder().build();
		admobInterstitial.loadAd(ar);
		admobRequested = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if(bannerAdView != null)
			bannerAdView.destroy();
	}
	
	/**
	 * Replaces the shared facebookInterstitial and starts loading without attaching a listener, so
	 * callers set one on the new object after this returns.
	 */
	public final void loadFacebookInterstitial()
	{
		facebookInterstitial = new com.facebook.ads.InterstitialAd(this, FB_INTERSTITIAL_ID);
		facebookInterstitial.loadAd();
	}
}
