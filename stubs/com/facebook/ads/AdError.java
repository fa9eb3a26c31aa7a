// Stand-in for the Facebook Audience Network SDK, which can't be had here: no network, no ads.
package com.facebook.ads;

public class AdError {
}
