/* Stand-in for Google Mobile Ads' NativeAdOptions (not served here). */
package com.google.android.gms.ads.formats;

/**
 * Builder settings are dropped, and the built options hold nothing.
 */
public final class NativeAdOptions {

    public static final int ADCHOICES_BOTTOM_RIGHT = 2;

    public static final class Builder {

        public Builder setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets) {
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
