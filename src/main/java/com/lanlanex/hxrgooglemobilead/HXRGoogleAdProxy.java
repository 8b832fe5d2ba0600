/*
 * Starts the Google Mobile Ads SDK from the application's onCreate hook, passing it the
 * Application, and logs the initialization status the SDK reports back through the completion
 * listener, which does nothing else with it.
 */
package com.lanlanex.hxrgooglemobilead;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import io.dcloud.weex.AppHookProxy;

public class HXRGoogleAdProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        MobileAds.initialize(application, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e("hxr ad", "------"+initializationStatus);
            }
        });
    }
}
