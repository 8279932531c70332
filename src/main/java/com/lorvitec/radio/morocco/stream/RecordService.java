/*
 * Copies the current station's stream into a file on a worker thread while a main-thread handler
 * counts seconds. onStartCommand reads the limit and file name from the intent and the stream URL
 * from preferences, then starts the copy and the first tick. Each tick broadcasts the count; at
 * the limit it clears the running flag, broadcasts that recording finished and stops the service.
 * onDestroy clears the recording flag, which the copy loop checks before each read, and removes
 * any pending tick.
 */
package com.lorvitec.radio.morocco.stream;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Records the station playing by copying its stream into PURecord/<name>.mp3 on external storage,
 * the folder the Records list reads. It reports the elapsed seconds every second and stops itself at
 * the minute limit; stopping it ends the copy and keeps the file.
 */
public class RecordService extends Service {

    private final Handler handler = new Handler();
    /**
     * Volatile because the copy thread reads it while the main thread clears it in onDestroy.
     */
    private volatile boolean recording;
    private int elapsedSeconds;
    private int limitSeconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;

            Intent elapsed = new Intent("com.lorvitec.radio.morocco.stream.record_countdown_br");
            elapsed.putExtra("record_countdown_elapsed", elapsedSeconds);

            if (elapsedSeconds >= limitSeconds) {
                Utils.putBoolean(MyApplication.getAppContext(), "record_is_running", false);
                elapsed.putExtra("record_countdown_finished", true);
                sendBroadcast(elapsed);
                stopSelf();
                return;
            }

            sendBroadcast(elapsed);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while recording, or a restart with no intent, is ignored, so only one
        // copy runs at a time.
        if (recording || intent == null) {
            return START_NOT_STICKY;
        }
        recording = true;
        // Minutes become seconds, e.g. the default 60 gives 3600, so the tick that counts 3600 is
        // the last one.
        limitSeconds = intent.getIntExtra("record_countdown_minutes", 60) * 60;

        final String url = Utils.getString(MyApplication.getAppContext(), "station_url");
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PURecord/");
        folder.mkdirs();
        final File file = new File(folder, intent.getStringExtra("record_file_name") + ".mp3");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream input = new URL(url).openStream(); OutputStream output = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // The flag is checked before each read, so after a stop the copy ends once the
                    // current read returns; that read may block until the stream sends more data.
                    for (int read; recording && (read = input.read(buffer)) != -1; ) {
                        output.write(buffer, 0, read);
                    }
                } catch (Exception ex) {
                    // A network or file error ends the copy; bytes already written stay in the
                    // file.
                    Log.e("RecordService", "Recording stopped", ex);
                }
            }
        }).start();

        handler.postDelayed(tick, 1000);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        recording = false;
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
