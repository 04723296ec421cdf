// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: no ad server is reached.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
