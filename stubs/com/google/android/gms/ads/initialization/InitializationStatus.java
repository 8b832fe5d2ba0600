// Stand-in for Mobile Ads' InitializationStatus (not served here): its text says what was initialized.
package com.google.android.gms.ads.initialization;

/**
 * There is no getAdapterStatusMap here, unlike Mobile Ads; only the text carries anything.
 */
public class InitializationStatus {
    private final String description;

    public InitializationStatus(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
