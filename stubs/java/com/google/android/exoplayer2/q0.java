/* Stand-in for ExoPlayer 2's Player interface (not served here): only its event listener. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.g;

public interface q0 {

    /** Player events; the player calls them on the main looper. */
    interface a {
        void c(n0 playbackParameters);

        /** States: 1 idle, 2 buffering, 3 ready, 4 ended. */
        void e(boolean playWhenReady, int playbackState);

        void H(boolean isLoading);

        void g(int repeatMode);

        void f(boolean shuffleModeEnabled);

        void d0(int reason);

        void q();

        void n(a0 error);

        void E(TrackGroupArray trackGroups, g trackSelections);
    }
}
