/* Stand-in for Google Mobile Ads' AdSize (not served here): an adaptive banner's size in dp. */
package com.google.android.gms.ads;

import android.content.Context;

public final class f {

    final int width;
    final int height;

    private f(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static f a(Context context, int width) {
        return new f(width, 50);
    }
}
