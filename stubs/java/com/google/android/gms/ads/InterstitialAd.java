/* Stand-in for Google Mobile Ads' InterstitialAd (not served here): showing it ends in the closed
 * callback. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private String unitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> loaded = unitId != null && !unitId.isEmpty());
        AdListener.deliver(unitId, listener);
    }

    /**
     * Displays nothing and just posts onAdClosed, where the real ad stays full-screen until
     * closed.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdClosed());
        }
    }
}
