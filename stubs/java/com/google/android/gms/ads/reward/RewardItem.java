// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.reward), which is not
// served here. A replacement: the reward handed to onRewarded, which the app does not read.
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's getType and getAmount.
 */
public interface RewardItem {
}
