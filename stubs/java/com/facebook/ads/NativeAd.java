/* Stand-in for Audience Network's NativeAd (not served here). */
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {

    private final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    /**
     * Loads no assets and never calls onMediaDownloaded, unlike the real NativeAd.
     */
    public void loadAd(NativeLoadAdConfig config) {
        AudienceNetworkAds.deliver(this, placementId, config.listener);
    }

    public static final class NativeLoadAdConfig {

        private NativeAdListener listener;

        public NativeLoadAdConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
