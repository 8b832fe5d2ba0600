/*
 * Wraps a Google Mobile Ads rewarded interstitial ad as a uni-app module, with the same create,
 * load, show and reload cycle as the rewarded module. createADWithAdUnitID stores the ad unit id,
 * load callback and an options JSON object, then starts a load. A successful load stores the ad,
 * reports adLoaded, attaches server-side verification options from the stored JSON, then attaches
 * the full-screen event callback. showWithCallback stores the event callback and either shows the
 * ad with a reward listener or reports adNotReady. Dismissal starts a new load that reuses the
 * stored id, options and callbacks.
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
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * State is one ad unit id, at most one loaded ad, two JS callbacks and the options object;
 * non-null arguments replace them, null arguments leave them as they were.
 */
public class HXRGoogleRewardedInterstitialAd extends UniModule {
    // rewardedInterstitialAd
    private RewardedInterstitialAd mrewardedInterstitialAd;
    // adUnitID
    private String adUnitID;
    // 回调
    private UniJSCallback loadcallback;
    /**
     * Gets display and reward events; the options object below is read again by every reload.
     */
    private UniJSCallback eventCallback;
    //ServerSideVerificationOptions
    private JSONObject moptions;

    //广告加载
    private void createAndLoadRewardedAd() {
        // A plain default request is built for every load.
        AdRequest adRequest = new AdRequest.Builder().build();

        // The stored adUnitID must be set first; the result comes back asynchronously through this
        // callback.
        RewardedInterstitialAd.load(mWXSDKInstance.getContext(), adUnitID, adRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                super.onAdLoaded(rewardedInterstitialAd);
                // Holding the ad here is what lets showWithCallback find it ready.
                mrewardedInterstitialAd = rewardedInterstitialAd;
                Log.e("hxr ad", "***********load***********");
                //回调
                JSONObject json = new JSONObject();
                json.put("eventType", "adLoaded");
                json.put("msg", "广告加载完成");
                if (loadcallback != null) {
                    // Kept alive, so the same JS callback also receives the results of reloads
                    // after each dismissal.
                    loadcallback.invokeAndKeepAlive(json);
                }
                // In this module the options are attached after adLoaded has been sent. The keys
                // userIdentifier and customRewardString are read from the stored JSON; a missing
                // key gives null, which is passed to the builder.
                if (moptions != null) {
                    ServerSideVerificationOptions options = new ServerSideVerificationOptions.
                            Builder().setUserId(moptions.getString("userIdentifier"))
                            .setCustomData(moptions.getString("customRewardString"))
                            .build();
                    mrewardedInterstitialAd.setServerSideVerificationOptions(options);
                }
                //设置回调
                mrewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                        // The next ad is loaded right after dismissal, with or without an event
                        // callback.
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
                        // Clearing on display means another show call reports adNotReady until the
                        // reload started on dismissal completes.
                        super.onAdShowedFullScreenContent();
                        //释放
                        mrewardedInterstitialAd = null;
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
                // Order matters here: with no load callback the method returns before the
                // reference is cleared, so an ad held from an earlier load stays showable; with a
                // callback, adFail is sent and the held ad is dropped.
                super.onAdFailedToLoad(loadAdError);
                String _errorMsg = loadAdError.getMessage();
                Log.e("hxr ad", "***********error***********" + _errorMsg);
                if (loadcallback == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("eventType", "adFail");
                json.put("msg", _errorMsg);
                loadcallback.invokeAndKeepAlive(json);
                mrewardedInterstitialAd = null;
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
        // Null options keep those from an earlier call, so they cannot be cleared through this
        // method once set.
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
        // Stored only after the check, so later reloads reuse the last valid id.
        adUnitID = _adUnitID;
        createAndLoadRewardedAd();
    }

    //展示广告
    @UniJSMethod(uiThread = true)
    public void showWithCallback(UniJSCallback callback) {
        // As in create, a null argument keeps the earlier event callback.
        if (callback != null) {
            this.eventCallback = callback;
        }
        // Ready means a loaded ad is held and not yet shown; a load still running counts as not
        // ready.
        boolean isReady = (mrewardedInterstitialAd != null);
        if (isReady) {
            // The module must be attached to an Activity context, or this cast throws
            // ClassCastException.
            Activity activityContext = (Activity) mWXSDKInstance.getContext();
            // The reward listener is separate from the full-screen callback; it reads
            // eventCallback when the reward is earned, so it reports to the most recently set
            // callback.
            mrewardedInterstitialAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    JSONObject onJson = new JSONObject();
                    onJson.put("eventType", "userDidEarnReward");
                    onJson.put("msg", "userDidEarnReward");
                    if (eventCallback != null) {
                        eventCallback.invokeAndKeepAlive(onJson);
                    }
                }
            });
        } else {
            // adNotReady goes to the event callback, so JS can retry after a later adLoaded
            // arrives on the load callback.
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
