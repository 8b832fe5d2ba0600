/*
 * Exposes app-open ads to script as a uni-app module with two calls: createADWithAdUnitID stores a
 * unit id, an orientation and a load callback, then requests an ad; showWithCallback stores an
 * event callback and shows the held ad. A loaded ad is kept with its load time in seconds, shown
 * only while under four hours old, and dropped once shown. Load results go to the load callback
 * and display events to the event callback, each as a JSON object with eventType and msg.
 * Dismissing a shown ad, or trying to show a stale one, starts a new load.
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
import com.google.android.gms.ads.appopen.AppOpenAd;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Date;

public class HXRGoogleAppOpenAd extends UniModule {

    /**
     * The ready ad; null before the first successful load, after a failed load, and again once it
     * has been shown.
     */
    private AppOpenAd mAppOpenAd;
    /**
     * Load time as whole seconds since the epoch, set in onAdLoaded; stays 0 until an ad has
     * loaded.
     */
    private int loadtime;
    /**
     * Receives adLoaded and adFail results; kept alive so every later load, including automatic
     * reloads, reports to it.
     */
    private UniJSCallback loadcallback;
    /**
     * Receives adNotReady and the display events didClick, adWillPresentScreen, adDidDismissScreen
     * and adFailToPresent.
     */
    private UniJSCallback eventCallback;

    /**
     * Read on every load, so reloads after dismissal or staleness use the id from the latest
     * createADWithAdUnitID call.
     */
    private String adUnitID;
    /**
     * Passed straight to AppOpenAd.load as the orientation argument: 1 portrait, 2 landscape.
     */
    private int morientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;

    /**
     * Requests one ad with the current adUnitID and morientation; the outcome arrives later
     * through the load callback below, which stores the ad and wires its display callbacks.
     */
    private void createAndLoadAppOpenAd(){
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(mWXSDKInstance.getContext(), adUnitID, request, morientation, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                super.onAdLoaded(appOpenAd);
                mAppOpenAd = appOpenAd;
                // Truncates milliseconds to seconds, e.g. 1700000000123 ms gives 1700000000, the
                // unit wasLoadTimeLessThanNHoursAgo compares against.
                loadtime = (int) (new Date().getTime() / 1000L);
                Log.e("hxr ad","***********load***********");

                JSONObject kv = new JSONObject();
                kv.put("eventType", "adLoaded");
                kv.put("msg", "广告加载完成");
                // With no load callback registered the ad is still stored and can be shown.
                if(loadcallback!=null)
                    loadcallback.invokeAndKeepAlive(kv);

                // Display callbacks are attached to each newly loaded ad, since every load yields
                // a new AppOpenAd object.
                mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if(eventCallback == null)return;
                        JSONObject kv = new JSONObject();
                        kv.put("eventType", "didClick");
                        kv.put("msg", "didClick");
                        eventCallback.invokeAndKeepAlive(kv);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // A fresh ad is requested after dismissal because an app-open ad is shown
                        // only once, with or without a show callback.
                        createAndLoadAppOpenAd();
                        if(eventCallback == null)return;
                        Log.e("hxr ad","***********adclose***********");
                        JSONObject kv = new JSONObject();
                        kv.put("eventType", "adDidDismissScreen");
                        kv.put("msg", "adDidDismissScreen");
                        eventCallback.invokeAndKeepAlive(kv);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.e("hxr ad","***********adopen error***********");
                        if(eventCallback == null)return;
                        JSONObject kv = new JSONObject();
                        kv.put("eventType", "adFailToPresent");
                        kv.put("msg", adError.getMessage());
                        eventCallback.invokeAndKeepAlive(kv);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // Clearing the reference blocks a second show of the same ad.
                        mAppOpenAd=null;
                        if(eventCallback == null)return;
                        Log.e("hxr ad","***********adopen***********");
                        JSONObject kv = new JSONObject();
                        kv.put("eventType", "adWillPresentScreen");
                        kv.put("msg", "adWillPresentScreen");
                        eventCallback.invokeAndKeepAlive(kv);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                String error = loadAdError.getMessage();
                Log.e("hxr ad","***********error***********"+error);
                // The early return also skips the reset of mAppOpenAd that follows.
                if(loadcallback == null)return;
                JSONObject kv = new JSONObject();
                kv.put("eventType", "adFail");
                kv.put("msg", error);
                loadcallback.invokeAndKeepAlive(kv);
                mAppOpenAd=null;
            }
        });
    }

    private void tryToPresentAd(){
        // Shows only a fresh ad; e.g. loaded at 1000 s and asked at 15400 s, the age is 14400 /
        // 3600 = 4.0 hours, not below 4, so it goes to the else branch and reloads.
        if (mAppOpenAd != null  && wasLoadTimeLessThanNHoursAgo(4)) {
            mAppOpenAd.show((Activity) mWXSDKInstance.getContext());
        } else {
            if(eventCallback !=null){
                JSONObject kv = new JSONObject();
                kv.put("eventType", "adNotReady");
                kv.put("msg", "广告还未加载完成，稍后再试");
                eventCallback.invokeAndKeepAlive(kv);
            }
            // The stale ad is left in place until the new load succeeds and replaces it.
            createAndLoadAppOpenAd();
        }
    }

    /**
     * Age in hours as a fraction: loadtime 1000 and now 2800 give 1800 / 3600.0 = 0.5, true for
     * any numHours above 0.5.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(int numHours){
        Date date = new Date();
        int now = (int) (date.getTime() / 1000L);
        // Dividing by 3600.0 keeps the fraction, so 3.9 hours still counts as under 4 rather than
        // rounding to 3.
        double time = (now - loadtime) / 3600.0;
        return time < numHours;
    }

    @UniJSMethod(uiThread = true)
    public void createADWithAdUnitID(JSONObject options,UniJSCallback callback) {
        // Logs the id held from the previous call, since this call's id is read only further down.
        Log.e("hxr ad", "**********************"+adUnitID);
        // A null callback keeps the one registered earlier.
        if(callback!=null)loadcallback=callback;
        if(options.containsKey("orientation")){
            int orientation = options.getIntValue("orientation");
            // Both known orientation values are taken as given; other values keep the current one
            if(orientation==AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT||orientation==AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE){
                morientation = orientation;
            }
        }else{
            // Leaving out the key resets to portrait, unlike an unknown value, which keeps the
            // earlier choice.
            morientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        }
        adUnitID = options.getString("adUnitID");
        // An empty or missing id stops before any load; the failure is reported only if some load
        // callback is registered.
        if(adUnitID == null || adUnitID.length()<=0){
            if(loadcallback == null)return;
            JSONObject kv = new JSONObject();
            kv.put("eventType", "adFail");
            kv.put("msg", "需要adUnitID才能创建广告");
            loadcallback.invokeAndKeepAlive(kv);
            return;
        }
        // Runs on every call, so calling again while an ad is held replaces it with a new load.
        createAndLoadAppOpenAd();
    }

    @UniJSMethod(uiThread = true)
    public void showWithCallback(UniJSCallback callback) {
        // A null callback keeps the earlier event callback.
        if(callback!=null)eventCallback=callback;
        // A missing ad is only reported here; unlike tryToPresentAd this branch starts no new
        // load.
        if (mAppOpenAd != null) {
            tryToPresentAd();
        }else{
            if(eventCallback !=null){
                JSONObject kv = new JSONObject();
                kv.put("eventType", "adNotReady");
                kv.put("msg", "广告还未加载完成，稍后再试");
                eventCallback.invokeAndKeepAlive(kv);
            }
            Log.d("hxr ad", "The interstitial wasn't loaded yet.");
        }
    }

}
