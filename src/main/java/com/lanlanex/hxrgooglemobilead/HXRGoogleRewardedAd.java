/*
 * Wraps a Google Mobile Ads rewarded ad as a uni-app module, following the same create, load, show
 * and reload cycle as the interstitial module. createADWithAdUnitID stores the ad unit id, load
 * callback and an options JSON object, then starts a load. Each successful load attaches
 * server-side verification options built from that stored JSON, then attaches the full-screen
 * event callback. showWithCallback stores the event callback and either shows the ad with a reward
 * listener that reports userDidEarnReward, or reports adNotReady. Dismissal starts a new load that
 * reuses all stored state.
 */
package com.lanlanex.hxrgooglemobilead;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Shared state is one ad unit id, at most one loaded ad, two JS callbacks and the options object;
 * each is replaced only by a non-null argument.
 */
public class HXRGoogleRewardedAd extends UniModule {
    /**
     * Non-null from a successful load until the ad is shown; while null, show reports adNotReady.
     */
    private RewardedAd mrewardedAd;
    private String adUnitID;
    private UniJSCallback loadcallback;
    /**
     * Gets display and reward events. The options object below persists across reloads, because
     * every replacement load reads it again.
     */
    private UniJSCallback eventCallback;
    //ServerSideVerificationOptions
    private JSONObject moptions;

    // 创建加载广告
    private void createAndLoadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id must already be set; the outcome arrives asynchronously in the callback
        // below.
        RewardedAd.load(mWXSDKInstance.getContext(), adUnitID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                super.onAdLoaded(ad);
                // Storing the ad here is what makes the readiness check in showWithCallback pass.
                mrewardedAd = ad;
                // Options are attached to each newly loaded ad, because they belong to that ad
                // instance. Example: stored options {userIdentifier: "u1", customRewardString:
                // "c1"} give user id u1 and custom data c1. A missing key makes getString return
                // null, and that null goes to the builder.
                if (moptions != null) {
                    ServerSideVerificationOptions options = new ServerSideVerificationOptions.
                            Builder().setUserId(moptions.getString("userIdentifier"))
                            .setCustomData(moptions.getString("customRewardString"))
                            .build();

                    mrewardedAd.setServerSideVerificationOptions(options);
                }
                Log.e("hxr ad", "*********** reward load***********");
                JSONObject json = new JSONObject();
                json.put("eventType", "adLoaded");
                json.put("msg", "广告加载完成");
                if (loadcallback != null) {
                    // Kept alive, so the same JS callback also receives the results of reloads
                    // that follow each dismissal.
                    loadcallback.invokeAndKeepAlive(json);
                }
                // The handlers read eventCallback when each event fires, so they report to
                // whatever callback the latest show call set, not the one current at load time.
                mrewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (eventCallback == null) {
                            return;
                        }
                        JSONObject onJson = new JSONObject();
                        onJson.put("eventType", "didClick");
                        onJson.put("msg", "didClick");
                        eventCallback.invokeAndKeepAlive(onJson);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // The replacement ad is loaded with the same ad unit and stored options,
                        // with or without an event callback.
                        createAndLoadRewardedAd();
                        if (eventCallback == null) {
                            return;
                        }
                        Log.e("hxr ad", "***********adclose***********");
                        JSONObject onJson = new JSONObject();
                        onJson.put("eventType", "adDidDismissScreen");
                        onJson.put("msg", "adDidDismissScreen");
                        eventCallback.invokeAndKeepAlive(onJson);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.e("hxr ad", "***********adopen error***********");
                        if (eventCallback != null) {
                            JSONObject onJson = new JSONObject();
                            onJson.put("eventType", "adFailToPresent");
                            onJson.put("msg", adError.getMessage());
                            eventCallback.invokeAndKeepAlive(onJson);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // A shown rewarded ad cannot be reused, so the next show call reports
                        // adNotReady until a reload completes.
                        mrewardedAd = null;
                        if (eventCallback == null) {
                            return;
                        }
                        Log.e("hxr ad", "***********adopen***********");
                        JSONObject onJson = new JSONObject();
                        onJson.put("eventType", "adWillPresentScreen");
                        onJson.put("msg", "adWillPresentScreen");
                        eventCallback.invokeAndKeepAlive(onJson);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failure is logged first, so it is visible even when no load callback has been
                // set and nothing is sent to JS.
                String _errorMsg = loadAdError.getMessage();
                Log.e("hxr ad", "***********error***********" + _errorMsg);
                if (loadcallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "adFail");
                json.put("msg", _errorMsg);
                loadcallback.invokeAndKeepAlive(json);
            }
        });
    }

    //创建广告
    @UniJSMethod(uiThread = true)
    public void createADWithAdUnitID(String _adUnitID, UniJSCallback callback, JSONObject _options) {
        Log.e("hxr ad", "**********************" + _adUnitID);
        // A null callback keeps the one set by an earlier call.
        if (callback != null) {
            this.loadcallback = callback;
        }
        // Null options keep those from an earlier call, so once set they cannot be cleared through
        // this method.
        if (_options != null) {
            this.moptions = _options;
        }
        // An empty or missing ad unit id is reported as adFail and no load is started.
        if (_adUnitID == null || _adUnitID.length() <= 0) {
            if (loadcallback != null) {
                JSONObject json = new JSONObject();
                json.put("eventType", "adFail");
                json.put("msg", "需要adUnitID才能创建广告");
                loadcallback.invokeAndKeepAlive(json);
            }
            return;
        }
        // The id is stored only after it passes the check, so later reloads reuse the last valid
        // id.
        this.adUnitID = _adUnitID;
        createAndLoadRewardedAd();
    }

    //展示广告
    @UniJSMethod(uiThread = true)
    public void showWithCallback(UniJSCallback callback) {
        // As in create, a null argument keeps the earlier event callback.
        if (callback != null) {
            this.eventCallback = callback;
        }
        // Ready means only that a loaded ad is held and not yet shown; a load in progress counts
        // as not ready.
        boolean isReady = (mrewardedAd != null);
        if (isReady) {
            // The cast requires the module to be attached to an Activity context; any other
            // context throws ClassCastException here.
            Activity activityContext = (Activity) mWXSDKInstance.getContext();
            // The reward listener is separate from the full-screen callback. It reads
            // eventCallback when the reward is earned, so it reports to the most recently set
            // callback.
            mrewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Without an event callback the reward is earned silently; server-side
                    // verification, if configured on the ad, is unaffected by this return.
                    if (eventCallback == null) {
                        return;
                    }
                    JSONObject onJson = new JSONObject();
                    onJson.put("eventType", "userDidEarnReward");
                    onJson.put("msg", "userDidEarnReward");
                    eventCallback.invokeAndKeepAlive(onJson);
                }
            });
        } else {
            // The same callback that would have received display events gets adNotReady, so JS can
            // retry after a later adLoaded.
            if (eventCallback != null) {
                JSONObject onJson = new JSONObject();
                onJson.put("eventType", "adNotReady");
                onJson.put("msg", "广告还未加载完成，稍后再试");
                eventCallback.invokeAndKeepAlive(onJson);
            }
            Log.d("hxr ad", "The interstitial wasn't loaded yet.");
        }
    }
}
