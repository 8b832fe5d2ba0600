// Stand-in for Mobile Ads' RewardedInterstitialAd (not served here).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

public class RewardedInterstitialAd extends FullScreenAd {
    private ServerSideVerificationOptions serverSideVerificationOptions;

    private RewardedInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * This stub ignores the context and ad request, unlike Mobile Ads, whose load uses them to
     * fetch an ad.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback callback) {
        request(new RewardedInterstitialAd(adUnitId), callback);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.serverSideVerificationOptions = options;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, listener, serverSideVerificationOptions);
    }
}
