// Stand-in for Mobile Ads' AdListener (not served here): a banner's events; each does nothing
// unless overridden.
package com.google.android.gms.ads;

/**
 * Mobile Ads' listener also has onAdImpression, which this stub lacks and never calls.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }
}
