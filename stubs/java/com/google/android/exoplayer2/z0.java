/* Stand-in for ExoPlayer 2's SimpleExoPlayer (not served here). It does the player's work short of
 * sound: the source is read off the main thread at a 128 kbit/s pace while playWhenReady is set,
 * and its states and errors reach the listeners on the main looper. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.w;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class z0 implements b0 {

    private static final int BYTES_PER_SECOND = 16000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<q0.a> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean playWhenReady;
    private int state = 1;
    private volatile Thread loader;

    public static final class b {

        public b(Context context) {
        }

        public z0 a() {
            return new z0();
        }
    }

    public void W(q0.a listener) {
        listeners.add(listener);
    }

    /** Removes a listener; one never added, or null, changes nothing. */
    public void x(q0.a listener) {
        listeners.remove(listener);
    }

    public boolean M() {
        return playWhenReady;
    }

    public int D() {
        return state;
    }

    public void F(boolean play) {
        if (playWhenReady != play) {
            playWhenReady = play;
            notifyState();
        }
    }

    /** Prepares the source: buffering now, ready once its first bytes arrive. */
    public void B0(final w source) {
        stopLoading();
        setState(2);
        loader = new Thread(() -> load(source));
        loader.start();
    }

    public void r() {
        stopLoading();
        setState(1);
    }

    public void D0() {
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

    private void load(w source) {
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
                    post(self, 4, null);
                    return;
                }
                if (first) {
                    post(self, 3, null);
                    first = false;
                }
                Thread.sleep(read * 1000L / BYTES_PER_SECOND);
            }
        } catch (InterruptedException ex) {
            // stopped
        } catch (Exception ex) {
            post(self, 1, new a0(ex));
        }
    }

    private void post(final Thread from, final int newState, final a0 error) {
        mainHandler.post(() -> {
            if (loader != from) {
                return;
            }
            if (error != null) {
                loader = null;
                for (q0.a listener : listeners) {
                    listener.n(error);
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
        for (q0.a listener : listeners) {
            listener.e(playWhenReady, state);
        }
    }
}
