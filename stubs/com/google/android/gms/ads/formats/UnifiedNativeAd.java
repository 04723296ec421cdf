// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: no ad server is reached.
// A loaded ad is blank.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
