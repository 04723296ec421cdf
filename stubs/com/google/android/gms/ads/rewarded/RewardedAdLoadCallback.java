// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: no ad server is reached.
package com.google.android.gms.ads.rewarded;

public class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
