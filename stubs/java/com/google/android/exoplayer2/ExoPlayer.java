/* Stand-in for ExoPlayer 2's ExoPlayer interface (not served here). */
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
}
