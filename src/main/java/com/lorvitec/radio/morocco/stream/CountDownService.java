package com.lorvitec.radio.morocco.stream;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

/**
 * Sleep timer. Counts down the minutes it is started with, reports every second to the main screen
 * and stops the radio at zero. Stopping the service cancels the countdown.
 */
public class CountDownService extends Service {

    static final String COUNTDOWN_BROADCAST = "com.lorvitec.radio.morocco.stream.countdown_br";

    private CountDownTimer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        cancel();

        int minutes = intent == null ? 0 : intent.getIntExtra("countdown_minutes", 0);

        timer = new CountDownTimer(minutes * 60000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // stored in minutes, as the sleep timer dialog reads it
                Utils.putInt(MyApplication.getAppContext(), "countdown_remaining", (int) (millisUntilFinished / 60000));

                Intent tick = new Intent(COUNTDOWN_BROADCAST);
                tick.putExtra("countdown_remaining", millisUntilFinished);
                sendBroadcast(tick);
            }

            @Override
            public void onFinish() {
                Intent finished = new Intent(COUNTDOWN_BROADCAST);
                finished.putExtra("countdown_finished", true);
                sendBroadcast(finished);

                MainActivity.stopPlayer();
                MainActivity.setSleepTimerActive(false);
                Utils.putInt(MyApplication.getAppContext(), "countdown_remaining", 0);

                // with no screen left to do it, the player and notification are released here
                if (!MainActivity.isActivityResumed()) {
                    MainActivity.releasePlayer();

                    Intent stopNotification = new Intent(CountDownService.this, NotificationService.class);
                    stopNotification.setAction(NotificationService.ACTION_STOP_FOREGROUND);
                    startService(stopNotification);
                }

                stopSelf();
            }
        };
        timer.start();

        return START_NOT_STICKY;
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
