// Stand-in for Mobile Ads' AppOpenAd (not served here): an ad shown as the app opens, loaded for
// one screen orientation.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation, AppOpenAdLoadCallback callback) {
        // The orientation is only logged; the ad that loads is the same either way.
        Log.d("Ads", "App open ad orientation: " + (orientation == APP_OPEN_AD_ORIENTATION_LANDSCAPE ? "landscape" : "portrait"));
        request(new AppOpenAd(adUnitId), callback);
    }

    public void show(Activity activity) {
        present(activity, null, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
