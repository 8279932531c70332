/* Stand-in for Google Mobile Ads' AdListener (not served here). */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** The ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad loaded. */
    public void onAdLoaded() {
    }

    /** Delivers a load's result on the main looper: loaded with a unit id, failed without. */
    static void deliver(final String unitId, final AdListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (unitId != null && !unitId.isEmpty()) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(1);
            }
        });
    }
}
