/* Stand-in for Google Mobile Ads' AdLoader (not served here): delivers the number of native ads
 * asked for, one callback each, and reports loading until the last. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.b;
import com.google.android.gms.ads.formats.g;

public final class d {

    private final String unitId;
    private final g.a adListener;
    private final c listener;
    private int pending;

    private d(a builder) {
        unitId = builder.unitId;
        adListener = builder.adListener;
        listener = builder.listener;
    }

    public boolean a() {
        return pending > 0;
    }

    public void c(e request, int count) {
        pending = count;
        for (int n = 0; n < count; n++) {
            c.deliver(unitId, new c() {
                @Override
                public void g(int errorCode) {
                    pending--;
                    listener.g(errorCode);
                }

                @Override
                public void k() {
                    pending--;
                    adListener.d(new g());
                }
            });
        }
    }

    public static final class a {

        private final String unitId;
        private g.a adListener;
        private c listener;

        public a(Context context, String unitId) {
            this.unitId = unitId;
        }

        public a e(g.a adListener) {
            this.adListener = adListener;
            return this;
        }

        public a f(c listener) {
            this.listener = listener;
            return this;
        }

        public a g(b options) {
            return this;
        }

        public d a() {
            return new d(this);
        }
    }
}
