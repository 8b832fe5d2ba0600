// Stand-in for Mobile Ads' entry point (not served here): initialization answers on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus status = new InitializationStatus("Mobile Ads initialized for " + context.getPackageName());
        FullScreenAd.post(() -> listener.onInitializationComplete(status));
    }
}
