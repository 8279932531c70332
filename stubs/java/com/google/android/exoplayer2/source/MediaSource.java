/* Stand-in for ExoPlayer 2's MediaSource (not served here): media the player can read. */
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

public interface MediaSource {

    /** Opens the media's bytes; the player calls it off the main thread. */
    InputStream open() throws IOException;
}
