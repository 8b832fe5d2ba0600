/*
 * Wraps a Google Mobile Ads interstitial ad as a uni-app module with two JS methods.
 * createADWithAdUnitID stores the ad unit id and load callback, then starts an asynchronous load;
 * the loaded ad is held in mInterstitialAd until it is shown. showWithCallback stores the event
 * callback, then shows the held ad or reports adNotReady. Every event goes to JS as a JSON object
 * with eventType and msg keys. After each dismissal a new load starts, so create must run once
 * before show can succeed.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * One instance holds one ad unit id, at most one loaded ad, and two JS callbacks. Later calls
 * replace the callbacks, but null arguments leave the earlier ones in place.
 */
public class HXRGoogleInterstitialAd extends UniModule {
    // 广告模块
    private InterstitialAd mInterstitialAd;
    // adUnitID
    private String adUnitID;
    // 回调
    private UniJSCallback loadcallback;
    /**
     * Receives display-time events (click, present, dismiss, failure to present, adNotReady), kept
     * apart from loadcallback so load results and display events can go to different JS handlers.
     */
    private UniJSCallback eventCallback;

    //创建并加载广告
    private void createAndLoadInterstitial() {
        // A plain default request is built for every load, with no extras or targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads asynchronously with the module's context and the stored adUnitID, which must be
        // set before this runs; results arrive only through the callback below.
        InterstitialAd.load(mWXSDKInstance.getContext(), adUnitID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Holding the ad here is what makes the readiness check in showWithCallback pass.
                mInterstitialAd = interstitialAd;
                Log.e("hxr ad", "***********load***********");
                if (loadcallback != null) {
                    JSONObject json = new JSONObject();
                    json.put("eventType", "adLoaded");
                    json.put("msg", "广告加载完成");
                    // invokeAndKeepAlive keeps the JS callback usable, so the same loadcallback
                    // also receives the results of the reloads started after each dismissal.
                    loadcallback.invokeAndKeepAlive(json);
                }
                // Full-screen events are attached to each newly loaded ad. They report through
                // eventCallback, which is set by showWithCallback, not through the load callback.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                        // The next ad is loaded as soon as this one is dismissed, so a later show
                        // call can find one ready, with or without an event callback.
                        createAndLoadInterstitial();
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
                        // Clearing the reference as soon as the ad appears means a second show
                        // call, during or after display, reports adNotReady until the reload
                        // started on dismissal finishes.
                        super.onAdShowedFullScreenContent();
                        //释放
                        mInterstitialAd = null;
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
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String _errorMsg = loadAdError.getMessage();
                Log.e("hxr ad", "***********error***********" + _errorMsg);
                JSONObject json = new JSONObject();
                json.put("eventType", "adFail");
                json.put("msg", _errorMsg);
                if (loadcallback != null) {
                    loadcallback.invokeAndKeepAlive(json);
                }
                // A failed load also drops any ad still held from an earlier load, so show then
                // reports adNotReady.
                mInterstitialAd = null;
            }
        });
    }


    //创建广告
    @UniJSMethod(uiThread = true)
    public void createADWithAdUnitID(String _adUnitID, UniJSCallback callback) {
        Log.e("hxr ad", "**********************" + _adUnitID);
        // A null callback keeps the one set by an earlier call, so a caller can create again
        // without passing it.
        if (callback != null) {
            this.loadcallback = callback;
        }
        // An empty or missing ad unit id is reported as adFail and nothing is loaded.
        if (_adUnitID == null || _adUnitID.length() <= 0) {
            if (loadcallback != null) {
                JSONObject json = new JSONObject();
                json.put("eventType", "adFail");
                json.put("msg", "需要adUnitID才能创建广告");
                loadcallback.invokeAndKeepAlive(json);
            }
            return;
        }
        // The id is stored only after it passes the check, so reloads after dismissal reuse the
        // last valid id.
        adUnitID = _adUnitID;
        createAndLoadInterstitial();
    }

    //展示广告
    @UniJSMethod(uiThread = true)
    public void showWithCallback(UniJSCallback callback) {
        // As in create, a null argument keeps the earlier event callback.
        if (callback != null) {
            this.eventCallback = callback;
        }
        // Ready means only that a loaded ad is held and not yet shown; a load still in progress
        // counts as not ready.
        boolean isReady = (mInterstitialAd != null);
        if (isReady) {
            // The module context is cast to Activity, so the module must be attached to an
            // Activity context or this line throws ClassCastException.
            mInterstitialAd.show((Activity) mWXSDKInstance.getContext());
        } else {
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
