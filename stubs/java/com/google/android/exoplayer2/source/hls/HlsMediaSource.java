/* Stand-in for ExoPlayer 2's HlsMediaSource (not served here): reads the playlist and opens its
 * first segment. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

public final class HlsMediaSource extends MediaSource {

    private HlsMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    /**
     * Opens only the first listed URI and reads it as media, while the real source plays every
     * segment and follows variant and live playlists.
     */
    @Override
    public InputStream open() throws IOException {
        try (BufferedReader playlist = new BufferedReader(new InputStreamReader(dataSourceFactory.open(uri)))) {
            for (String line; (line = playlist.readLine()) != null; ) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    return dataSourceFactory.open(Uri.parse(URI.create(uri.toString()).resolve(line).toString()));
                }
            }
        }
        throw new IOException("No segment in " + uri);
    }

    public static final class Factory {

        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
