/* Stand-in for Google Mobile Ads' InterstitialAd (not served here): showing it ends in the closed
 * callback. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class i {

    private String unitId;
    private c listener;
    private boolean loaded;

    public i(Context context) {
    }

    public void e(String unitId) {
        this.unitId = unitId;
    }

    public void c(c listener) {
        this.listener = listener;
    }

    public void b(e request) {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> loaded = unitId != null && !unitId.isEmpty());
        c.deliver(unitId, listener);
    }

    public void h() {
        if (loaded) {
            loaded = false;
            new Handler(Looper.getMainLooper()).post(() -> listener.f());
        }
    }
}
