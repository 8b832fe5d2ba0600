// Stand-in for Mobile Ads' AdLoadCallback (not served here): a load's answer; both do nothing unless
// overridden.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
