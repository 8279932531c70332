/*
 * Robolectric tests for playback in MainActivity: starting a station, the foreground notification,
 * play and pause, error toasts, the volume bar, phone calls, the phone permission, and what
 * survives the activity being destroyed. The play button's drawable, read by playButtonIcon(), is
 * the main sign of player state. ic_pause means playing and ic_play means stopped or paused.
 * player() reads MainActivity's static player field by reflection, so a test can check whether the
 * player outlives the activity. Started services are only recorded, so tests build
 * NotificationService from the recorded intent to see its notification.
 */
package com.lorvitec.radio.morocco.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class PlaybackTest extends AppTestBase {

    int playButtonIcon() {
        return drawableOf(activity.findViewById(R.id.btn_play_pause));
    }

    /**
     * get(null) works because the field is static. A null result means the player has been
     * released.
     */
    static Object player() throws Exception {
        Field field = MainActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void tappingAStationPlaysItAndStartsTheNotification() {
        launch();
        assertEquals(R.drawable.ic_play, playButtonIcon());

        play("Atlas FM");
        assertEquals("Atlas FM", title());
        // Playing a station records a start of NotificationService with the startforeground
        // action.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.lorvitec.radio.morocco.stream.action.startforeground", started.getAction());

        // Running onStartCommand with the recorded intent (flags 0, startId 1) makes the service
        // post its foreground notification, whose text is the station name.
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Atlas FM", shadowOf(notification).getContentText());

        // Each tap of the play/pause button toggles the icon: first to ic_play, then back to
        // ic_pause.
        click(R.id.btn_play_pause);
        assertEquals(R.drawable.ic_play, playButtonIcon());
        click(R.id.btn_play_pause);
        assertEquals(R.drawable.ic_pause, playButtonIcon());

        play("Zagora Live");

        // Clearing the queue makes the next started activity the one opened by tapping the app
        // entry.
        shadowOf(activity).clearNextStartedActivities();
        tap("Radio Player App");
        // Tapping the app entry opens its store page instead of playing it.
        assertEquals("market://details?id=com.example.radioplayer", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void deadStreamOrLostNetworkGivesItsToast() {
        launch();
        // a station played before must not report the next one's failure again
        play("Atlas FM");
        // The toast count is taken before the dead stream so the test can demand exactly one new
        // toast.
        int toasts = ShadowToast.shownToastCount();
        tap("Off Air");
        waitUntil(() -> string(R.string.radio_offline_message).equals(lastToast()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // A failed stream leaves the button on ic_play.
        assertEquals(R.drawable.ic_play, playButtonIcon());

        row(position("Off Air")).performClick();
        // When the active network is gone, the failing start is reported with the no-network
        // toast.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        waitUntil(() -> string(R.string.no_network_connection_toast).equals(lastToast()));

        tap("Atlas FM");
        // With no network, a tap shows the no-network message at once, so no wait is needed.
        assertEquals(string(R.string.no_network_connection_message), lastToast());
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        launch();
        SeekBar volume = activity.findViewById(R.id.sb_volume);
        AudioManager audio = app().getSystemService(AudioManager.class);
        // The bar's maximum equals the music stream's maximum, so each bar step is one volume
        // level, and progress 3 sets volume 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());

        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void callsPauseAndResumeOnlyWhatTheyPaused() {
        launch();
        // Launching asks for permission with code 101, the code that the phone-state test below
        // answers with READ_PHONE_STATE.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        TelephonyManager telephony = app().getSystemService(TelephonyManager.class);

        play("Atlas FM");
        // A ringing call pauses a playing station, and going back to idle resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(R.drawable.ic_play, playButtonIcon());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(R.drawable.ic_pause, playButtonIcon());

        // Here the user paused first, so the call ending must not start playback.
        click(R.id.btn_play_pause);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(R.drawable.ic_play, playButtonIcon());
    }

    @Test
    public void phonePermissionDenialShowsTheSnackbar() {
        launch();
        // With the rationale flag set, denying READ_PHONE_STATE under code 101 shows snackbar
        // message 3.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.main_activity_snackbar_message_3), snackbarText());
    }

    @Test
    public void leavingWhilePlayingKeepsPlaybackAndLeavingIdleReleasesIt() throws Exception {
        launch();
        ShadowApplication shadowApp = shadowOf(activity.getApplication());
        // The resumed activity holds two countdown receivers, and pausing unregisters both.
        // resume() registers them again before playback starts.
        assertEquals(2, countdownReceivers(shadowApp));
        controller.pause();
        assertEquals(0, countdownReceivers(shadowApp));
        controller.resume();

        play("Atlas FM");
        // Clearing the service queues means the checks below see only what the teardown does.
        shadowApp.clearStartedServices();
        // Destroying the activity while playing keeps the static player and stops no service.
        controller.pause().stop().destroy();
        assertNotNull(player());
        assertNull(shadowApp.getNextStoppedService());

        launch();
        // The relaunched activity picks up the player that is still playing and shows ic_pause.
        assertEquals(R.drawable.ic_pause, playButtonIcon());
        // the destroyed screen no longer hears the player
        int toasts = ShadowToast.shownToastCount();
        tap("Off Air");
        waitUntil(() -> string(R.string.radio_offline_message).equals(lastToast()));
        // Only one new toast means only the new activity reported the failure.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Pausing before teardown makes the destroy release the player, stop CountDownService and
        // send the stopforeground action to the notification service.
        click(R.id.btn_play_pause);
        controller.pause().stop().destroy();
        assertNull(player());
        assertEquals(CountDownService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        Intent stop = shadowApp.getNextStartedService();
        assertEquals("com.lorvitec.radio.morocco.stream.action.stopforeground", stop.getAction());
    }

    /**
     * Counts the registered receivers whose first filter action ends with "countdown_br". Each
     * registered filter needs at least one action, since getAction(0) is read unchecked.
     */
    static int countdownReceivers(ShadowApplication shadowApp) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowApp.getRegisteredReceivers()) {
            String action = wrapper.getIntentFilter().getAction(0);
            if (action.endsWith("countdown_br")) {
                count++;
            }
        }
        return count;
    }
}
