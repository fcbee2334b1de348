// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.reward), which is not
// served here. A replacement with no network: loadAd makes the video ready at once, and show()
// puts up a plain dialog standing for the video. "Open ad" reports opened, started, completed,
// rewarded and closed; "Close" reports closed only. A shown video needs another loadAd before it
// is ready again.
package com.google.android.gms.ads.reward;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ready and reported at once, unlike the SDK, which loads asynchronously.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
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
                        listener.onRewardedVideoAdOpened();
                        listener.onRewardedVideoStarted();
                        listener.onRewardedVideoCompleted();
                        listener.onRewarded(new RewardItem() {
                        });
                        listener.onRewardedVideoAdClosed();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRewardedVideoAdClosed();
                    }
                })
                .show();
    }
}
