// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
// A replacement: hands out rewarded video stand-ins.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /**
     * New each call, unlike the SDK's singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
