// Stand-in for Mobile Ads' FullScreenContentCallback (not served here): the events of a shown ad;
// each does nothing unless overridden.
package com.google.android.gms.ads;

/**
 * Mobile Ads' callback also has onAdImpression, which this stub lacks and never calls.
 */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
