/*
 * Shows a Google banner as a uni-app native component whose host view is an AdView. The
 * constructor turns the adSize attribute into an AdSize, computing an adaptive size from the
 * screen width for kAutoHeightWithWidth. initComponentHostView builds the AdView with that size
 * and forwards its listener callbacks to script as events, each carrying a detail map.
 * onHostViewInitialized writes the adaptive height into the component style, and setting the
 * adUnitID property starts a load on the existing host view.
 */
package com.lanlanex.hxrgooglemobilead;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.HashMap;
import java.util.Map;

public class HXRGoogleBannerAd extends UniComponent<AdView> {

    /**
     * Raw adSize attribute, kept so onHostViewInitialized can tell whether the adaptive size was
     * chosen.
     */
    private String sadSize;
    /**
     * Resolved size; any adSize string not matched in the constructor leaves BANNER in place.
     */
    private AdSize madSize = AdSize.BANNER;

    public HXRGoogleBannerAd(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance,parent,basicComponentData);
        Object adSizeAttr = basicComponentData.getAttrs().get("adSize");
        // A missing attribute becomes an empty string, which the next check maps to BANNER.
        this.sadSize = adSizeAttr == null ? "" : adSizeAttr.toString();
        if (sadSize.length() == 0||"kGADAdSizeBanner".equals(sadSize)) {
            madSize = AdSize.BANNER;
        } else if ("kGADAdSizeLargeBanner".equals(sadSize)) {
            madSize = AdSize.LARGE_BANNER;
        } else if ("kGADAdSizeMediumRectangle".equals(sadSize)) {
            madSize = AdSize.MEDIUM_RECTANGLE;
        } else if ("kAutoHeightWithWidth".equals(sadSize)) {
            // Needs the component context to be an Activity to reach the window's display.
            Display display = ((Activity) mUniSDKInstance.getContext()).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            // Converts pixels to density-independent width, e.g. 1080 px at density 2.625 gives
            // 411.4, truncated to 411 dp, the width the adaptive size call expects.
            int adWidth = (int) (widthPixels / density);
            // The SDK derives the banner height for this width in the current orientation;
            // onHostViewInitialized later applies it.
            madSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mUniSDKInstance.getContext(), adWidth);
        }
        Log.d("", "HXRGoogleBannerAd:-- "+basicComponentData.getAttrs().get("adSize"));
    }

    @Override
    protected AdView initComponentHostView(@NonNull Context context) {
        AdView adView = new AdView(context);

        // The size is set here, before setAdUnitId can call loadAd, since an AdView must have its
        // size before loading.
        adView.setAdSize(madSize);
        Log.d("!!!!!!!!!!!!!", "initComponentHostView: ------------"+madSize.toString());
        //监听事件
        adView.setAdListener(new AdListener() {
            //广告加载成功
            @Override
            public void onAdLoaded() {
                // Every event below uses this shape: a detail map, keyed by the event name, nested
                // under "detail".
                Map<String,Object> event_params = new HashMap<>();
                Map<String,Object> detail_params = new HashMap<>();
                detail_params.put("adLoaded","success");
                event_params.put("detail",detail_params);
                fireEvent("adLoaded",event_params);

            }

            //点击时触发
            @Override
            public void onAdClicked() {
                Map<String,Object> event_params = new HashMap<>();
                Map<String,Object> detail_params = new HashMap<>();
                detail_params.put("didClick","didClick");
                event_params.put("detail",detail_params);

                fireEvent("didClick", event_params);
            }

            @Override
            public void onAdClosed() {
                Map<String,Object> event_params = new HashMap<>();
                Map<String,Object> detail_params = new HashMap<>();
                detail_params.put("adWillDismissScreen","true");
                event_params.put("detail",detail_params);

                fireEvent("adWillDismissScreen", event_params);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Map<String,Object> event_params = new HashMap<>();
                Map<String,Object> detail_params = new HashMap<>();
                // Joins the error's domain, numeric code and message into one string, e.g.
                // "domain: d, code: 3, message: m".
                String errorMessage = String.format(
                        "domain: %s, code: %d, message: %s",
                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                detail_params.put("adFail", errorMessage);
                event_params.put("detail",detail_params);
                fireEvent("adFail", event_params);
            }

            @Override
            public void onAdOpened() {
                Map<String,Object> event_params = new HashMap<>();
                Map<String,Object> detail_params = new HashMap<>();
                detail_params.put("adWillPresentScreen","true");
                event_params.put("detail",detail_params);

                fireEvent("adWillPresentScreen", event_params);
            }
        });
        return adView;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    protected void onHostViewInitialized(AdView host) {
        super.onHostViewInitialized(host);
        Log.d("", "onHostViewInitialized: ");
        // The adaptive banner's height is known only after the size is computed, so the component
        // style is updated to match it.
        if ("kAutoHeightWithWidth".equals(sadSize)) {
            //更新高度
            updateNativeStyle("height", "" + madSize.getHeight());
            Log.d("---------------", "onHostViewInitialized: update height");
        }
    }

    /**
     * Setting the unit id starts a load immediately, and each later set reloads; an AdView takes its
     * unit id only once, so it keeps the first one. It assumes the host view already exists, with
     * its size set.
     */
    @UniComponentProp(name = "adUnitID")
    public void setAdUnitId(String adUnitId) {
        AdView adView = this.getHostView();
        if (adView.getAdUnitId() == null) {
            adView.setAdUnitId(adUnitId);
        }
        Log.e("hxr ad","------start load ------"+adUnitId);
        // Each set of the property builds a new request, so changing the id triggers another load
        // on the same view.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
