// Stand-in for what the Mobile Ads SDK's full-screen formats share (not served here): a load
// answers later on the main looper, and show plays the ad through to the user closing it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
    };
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    protected static <AdT extends FullScreenAd> void request(AdT ad, AdLoadCallback<AdT> callback) {
        String adUnitId = ((FullScreenAd) ad).adUnitId;
        Log.d("Ads", "Requesting " + ad.getClass().getSimpleName() + " for " + adUnitId);
        post(() -> {
            LoadAdError error = AdRequest.serve(adUnitId);
            if (error == null) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /** Plays the ad; a rewarded one rewards the user, reporting to the verification server first. */
    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener,
                           ServerSideVerificationOptions verification) {
        // The activity is ignored: nothing is drawn, and showing, reward and dismissal all run in
        // this one posted task.
        post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(
                        new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "The ad has already been shown.", AdRequest.DOMAIN));
                return;
            }
            shown = true;
            callback.onAdShowedFullScreenContent();
            if (rewardListener != null) {
                RewardItem reward = new RewardItem(1, "reward");
                if (verification != null) {
                    // Prints the callback query instead of sending it; Google's real callback also
                    // carries ad_network, transaction_id, key_id and signature.
                    System.out.println("server-side verification: ad_unit=" + encode(adUnitId)
                            + "&custom_data=" + encode(verification.getCustomData())
                            + "&reward_amount=" + reward.getAmount() + "&reward_item=" + encode(reward.getType())
                            + "&timestamp=" + System.currentTimeMillis()
                            + "&user_id=" + encode(verification.getUserId()));
                }
                rewardListener.onUserEarnedReward(reward);
            }
            callback.onAdDismissedFullScreenContent();
        });
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
