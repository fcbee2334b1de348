// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
// A replacement with no network: loadAd makes the ad ready at once, and show() puts up a plain
// dialog standing for the ad. "Open ad" reports opened, left application and closed; "Close"
// reports closed only. A shown ad needs another loadAd before it is ready again.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class InterstitialAd {

    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The ad unit ID is ignored, unlike the SDK.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Ready and reported at once, unlike the SDK, which loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        // The app sets its listener after the first load.
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new AlertDialog.Builder(context)
                .setTitle("Ad (stand-in)")
                .setCancelable(false)
                .setPositiveButton("Open ad", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAdOpened();
                        listener.onAdLeftApplication();
                        listener.onAdClosed();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAdClosed();
                    }
                })
                .show();
    }
}
