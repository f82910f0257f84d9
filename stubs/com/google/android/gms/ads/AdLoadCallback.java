// Stand-in for Google Mobile Ads, which no registry here serves: it serves no ads.
package com.google.android.gms.ads;

/** Base of the full-screen ads' load callbacks. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
