/* Stand-in for Google Mobile Ads' AdRequest (not served here). */
package com.google.android.gms.ads;

public final class e {

    public static final class a {

        public e d() {
            return new e();
        }
    }
}
