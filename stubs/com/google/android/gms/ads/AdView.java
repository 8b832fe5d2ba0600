// Stand-in for Mobile Ads' AdView (not served here): a real view that loads a banner by the
// stand-in server's rule and reports to its AdListener; a click opens the ad and the user returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (loaded) {
                adListener.onAdClicked();
                adListener.onAdOpened();
                FullScreenAd.post(() -> adListener.onAdClosed());
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        FullScreenAd.post(() -> {
            // A missing size or ad unit id reaches the listener as an error here, while Mobile
            // Ads' loadAd throws IllegalStateException.
            LoadAdError error = adSize == null
                    ? new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "The ad size must be set before loadAd is called.", AdRequest.DOMAIN)
                    : AdRequest.serve(adUnitId);
            loaded = error == null;
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(error);
            }
        });
    }
}
