/*
 * Runs a foreground service whose behaviour depends on the action of each start intent. The start
 * action makes sure the notification channel exists, builds an ongoing notification titled with
 * the app name and showing the saved station name, and calls startForeground. The stop action
 * removes the notification and ends the service. Any other action, or a missing intent, does
 * nothing.
 */
package com.lorvitec.radio.morocco.stream;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keeps playback in the foreground with a notification that names the station and opens the main
 * screen.
 */
public class NotificationService extends Service {

    static final String ACTION_START_FOREGROUND = "com.lorvitec.radio.morocco.stream.action.startforeground";
    static final String ACTION_STOP_FOREGROUND = "com.lorvitec.radio.morocco.stream.action.stopforeground";
    private static final String CHANNEL_ID = "playback";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();

        if (ACTION_START_FOREGROUND.equals(action)) {
            // Channels exist only from Android 8.0 on, where a notification without a channel is
            // not shown; creating the channel again with the same id does not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }

            Intent open = new Intent(this, MainActivity.class);
            // With SINGLE_TOP, tapping the notification while the main screen is on top reuses
            // that screen instead of stacking another.
            open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Recent Android versions require a mutability flag on every PendingIntent;
            // FLAG_IMMUTABLE fixes the intent's contents.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);

            startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_play)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(Utils.getString(MyApplication.getAppContext(), "station_name"))
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .build());
        } else if (ACTION_STOP_FOREGROUND.equals(action)) {
            stopForeground(true);
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
