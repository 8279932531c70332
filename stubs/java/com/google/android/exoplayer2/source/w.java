/* Stand-in for ExoPlayer 2's ProgressiveMediaSource (not served here): one stream read from start
 * to end. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.s;

import java.io.IOException;
import java.io.InputStream;

public class w {

    protected final s dataSourceFactory;
    protected final Uri uri;

    protected w(s dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /** Opens the media's bytes; the player calls it off the main thread. */
    public InputStream open() throws IOException {
        return dataSourceFactory.open(uri);
    }

    public static final class a {

        private final s dataSourceFactory;

        public a(s dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public w a(Uri uri) {
            return new w(dataSourceFactory, uri);
        }
    }
}
