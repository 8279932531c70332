/* Stand-in for ExoPlayer 2's ExoPlaybackException (not served here). */
package com.google.android.exoplayer2;

public final class a0 extends Exception {

    a0(Throwable cause) {
        super(cause);
    }
}
