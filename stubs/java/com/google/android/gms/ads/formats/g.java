/* Stand-in for Google Mobile Ads' UnifiedNativeAd (not served here). */
package com.google.android.gms.ads.formats;

public class g {

    public interface a {
        void d(g unifiedNativeAd);
    }
}
