// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
// A replacement: the interstitial callbacks the app overrides, all no-ops.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
