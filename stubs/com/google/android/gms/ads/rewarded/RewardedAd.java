// Stand-in for Mobile Ads' RewardedAd (not served here).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private ServerSideVerificationOptions serverSideVerificationOptions;

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        request(new RewardedAd(adUnitId), callback);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.serverSideVerificationOptions = options;
    }

    /**
     * Each show here rewards amount 1 of type reward, not the ad unit's configured reward.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, listener, serverSideVerificationOptions);
    }
}
