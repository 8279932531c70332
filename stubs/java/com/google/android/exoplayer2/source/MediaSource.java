/* Stand-in for ExoPlayer 2's MediaSource (not served here): media the player can read, by default
 * one stream read from start to end. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;

public abstract class MediaSource {

    protected final DefaultDataSourceFactory dataSourceFactory;
    protected final Uri uri;

    protected MediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /** Opens the media's bytes; the player calls it off the main thread. */
    public InputStream open() throws IOException {
        return dataSourceFactory.open(uri);
    }
}
