/* Stand-in for ExoPlayer 2's SimpleExoPlayer (not served here). It does the player's work short of
 * sound: the source is read off the main thread at a 128 kbit/s pace while playWhenReady is set,
 * and its states and errors reach the listeners on the main looper. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners get only onPlayerStateChanged and onPlayerError here, while the real player also
 * reports loading, track, position and seek events.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final int BYTES_PER_SECOND = 16000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean playWhenReady;
    private int state = STATE_IDLE;
    private volatile Thread loader;

    public static final class Builder {

        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Removes a listener; one never added, or null, changes nothing. */
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void setPlayWhenReady(boolean play) {
        if (playWhenReady != play) {
            playWhenReady = play;
            notifyState();
        }
    }

    /** Prepares the source: buffering now, ready once its first bytes arrive. */
    public void prepare(final MediaSource source) {
        stopLoading();
        setState(STATE_BUFFERING);
        loader = new Thread(() -> load(source));
        loader.start();
    }

    public void stop() {
        stopLoading();
        setState(STATE_IDLE);
    }

    /**
     * Only stops reading and drops listeners, so this player can be prepared again, while the real
     * one must not be used after release.
     */
    public void release() {
        stopLoading();
        listeners.clear();
    }

    private void stopLoading() {
        Thread current = loader;
        loader = null;
        if (current != null) {
            current.interrupt();
        }
    }

    private void load(MediaSource source) {
        Thread self = Thread.currentThread();
        byte[] buffer = new byte[4000];
        try (InputStream input = source.open()) {
            boolean first = true;
            while (loader == self) {
                if (!first && !playWhenReady) {
                    Thread.sleep(100);
                    continue;
                }
                int read = input.read(buffer);
                if (read < 0) {
                    post(self, STATE_ENDED, null);
                    return;
                }
                if (first) {
                    post(self, STATE_READY, null);
                    first = false;
                }
                Thread.sleep(read * 1000L / BYTES_PER_SECOND);
            }
        } catch (InterruptedException ex) {
            // stopped
        } catch (Exception ex) {
            post(self, STATE_IDLE, new ExoPlaybackException(ex));
        }
    }

    private void post(final Thread from, final int newState, final ExoPlaybackException error) {
        mainHandler.post(() -> {
            if (loader != from) {
                return;
            }
            if (error != null) {
                loader = null;
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
            setState(newState);
        });
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
