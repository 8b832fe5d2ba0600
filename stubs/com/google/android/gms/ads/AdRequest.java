// Stand-in for Mobile Ads' AdRequest (not served here). It also holds the stand-in ad server's one
// rule: an ad unit id of AdMob's form is served, any other is refused.
package com.google.android.gms.ads;

import java.util.regex.Pattern;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    static final String DOMAIN = "com.google.android.gms.ads";
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private AdRequest() {
    }

    /** The server's answer to a request for that ad unit: null when an ad is served. */
    static LoadAdError serve(String adUnitId) {
        if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches()) {
            return null;
        }
        return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: '" + adUnitId + "'", DOMAIN);
    }

    /**
     * This builder sets nothing, while Mobile Ads' also takes keywords, extras and a content URL.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
