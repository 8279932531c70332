/* Stand-in for Audience Network's AudienceNetworkAds (not served here). */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {

    public static void initialize(Context context) {
    }

    /** Delivers a load's result on the main looper: loaded with a placement id, an error without. */
    static void deliver(final Ad ad, final String placementId, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId != null && !placementId.isEmpty()) {
                listener.onAdLoaded(ad);
            } else {
                listener.onError(ad, new AdError("No placement id"));
            }
        });
    }
}
