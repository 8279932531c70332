/* Stand-in for Google Mobile Ads' NativeAdOptions (not served here). */
package com.google.android.gms.ads.formats;

public final class b {

    public static final class a {

        public a e(boolean returnUrlsForImageAssets) {
            return this;
        }

        public a d(int adChoicesPlacement) {
            return this;
        }

        public b a() {
            return new b();
        }
    }
}
