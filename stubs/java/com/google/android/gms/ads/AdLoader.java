/* Stand-in for Google Mobile Ads' AdLoader (not served here): delivers the number of native ads
 * asked for, one callback each, and reports loading until the last. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {

    private final String unitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adListener;
    private final AdListener listener;
    private int pending;

    private AdLoader(Builder builder) {
        unitId = builder.unitId;
        adListener = builder.adListener;
        listener = builder.listener;
    }

    public boolean isLoading() {
        return pending > 0;
    }

    public void loadAds(AdRequest request, int count) {
        pending = count;
        for (int n = 0; n < count; n++) {
            AdListener.deliver(unitId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    pending--;
                    listener.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    pending--;
                    // Each ad is empty, with no headline, images or other assets, unlike the
                    // native ads the real loader delivers.
                    adListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
                }
            });
        }
    }

    public static final class Builder {

        private final String unitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adListener;
        private AdListener listener;

        public Builder(Context context, String unitId) {
            this.unitId = unitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignores the options, while the real builder applies them to the native ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
