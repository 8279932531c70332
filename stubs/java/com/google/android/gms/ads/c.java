/* Stand-in for Google Mobile Ads' AdListener (not served here). */
package com.google.android.gms.ads;

public abstract class c {

    /** The ad was closed. */
    public void f() {
    }

    /** The ad failed to load. */
    public void g(int errorCode) {
    }

    /** The ad loaded. */
    public void k() {
    }

    /** Delivers a load's result on the main looper: loaded with a unit id, failed without. */
    static void deliver(final String unitId, final c listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (unitId != null && !unitId.isEmpty()) {
                listener.k();
            } else {
                listener.g(1);
            }
        });
    }
}
