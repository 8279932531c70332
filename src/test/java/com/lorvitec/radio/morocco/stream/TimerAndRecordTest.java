/*
 * Robolectric tests for the sleep timer dialog and its CountDownService, and for recording a
 * stream to a file through RecordService. timerDialog() opens the dialog with the clock icon, and
 * startedService() finds the recorded start of a given service. The tests start that service by
 * hand with the recorded intent, then move the main looper forward in time to drive the countdown
 * and the recording limit. nameDialog() fills in and confirms the record-name prompt. Recording
 * needs a playing station, a name, mounted storage and both RECORD permissions.
 */
package com.lorvitec.radio.morocco.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class TimerAndRecordTest extends AppTestBase {

    /**
     * The order matters: each grant array passed with these permissions lists its results in the
     * same order.
     */
    static final String[] RECORD = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    Dialog timerDialog() {
        click(R.id.img_clock);
        return ShadowDialog.getLatestDialog();
    }

    String timerLabel(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt_time)).getText().toString();
    }

    /**
     * Takes intents off the started-service queue until one targets the given class, or returns
     * null. Intents for other services are dropped, and later calls cannot see intents already
     * taken.
     */
    Intent startedService(Class<?> service) {
        ShadowApplication shadowApp = shadowOf(activity.getApplication());
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void sleepTimerCountsDownAndStopsTheRadio() {
        launch();
        play("Atlas FM");
        Dialog dialog = timerDialog();
        // Picking the ten-minute option labels the dialog "00:09'" and turns the toggle on.
        dialog.findViewById(R.id.rab10).performClick();
        assertEquals("00:09'", timerLabel(dialog));
        assertTrue(((ToggleButton) dialog.findViewById(R.id.tog_timer)).isChecked());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(string(R.string.sleep_timer_on_toast), lastToast());
        assertEquals(R.drawable.ic_clock_yellow, drawableOf(activity.findViewById(R.id.img_clock)));

        Intent start = startedService(CountDownService.class);
        // The start intent carries the chosen length as countdown_minutes = 10.
        assertEquals(10, start.getIntExtra("countdown_minutes", 0));
        // The recorded intent is run through a built service, since starting it only recorded it.
        Robolectric.buildService(CountDownService.class, start).create().startCommand(0, 1);
        dialog = timerDialog();
        // After 61 seconds the label reads "00:08'" and countdown_remaining holds 8.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:08'", timerLabel(dialog));
        assertEquals(8, Utils.getInt(app(), "countdown_remaining"));

        // Nine more minutes pass the ten-minute mark: the clock icon goes back to normal, playback
        // shows ic_play, and the player is in ExoPlayer's idle state (1).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals(R.drawable.ic_clock, drawableOf(activity.findViewById(R.id.img_clock)));
        assertEquals(R.drawable.ic_play, drawableOf(activity.findViewById(R.id.btn_play_pause)));
        assertEquals(1, ((com.google.android.exoplayer2.SimpleExoPlayer) activity.getPlayer()).getPlaybackState());
        assertEquals(0, Utils.getInt(app(), "countdown_remaining"));
        assertFalse(MainActivity.sleepTimerActive);
    }

    @Test
    public void sleepTimerToggleOffStopsTheCountdown() {
        launch();
        Dialog dialog = timerDialog();
        // A 30-minute timer is set and then switched off with the toggle. This shows the off
        // toast, stops CountDownService and restores the clock icon.
        dialog.findViewById(R.id.rab30).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        dialog = timerDialog();
        assertEquals("00:30'", timerLabel(dialog));
        dialog.findViewById(R.id.tog_timer).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(string(R.string.sleep_timer_off_toast), lastToast());
        assertEquals(CountDownService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_clock, drawableOf(activity.findViewById(R.id.img_clock)));
    }

    @Test
    public void typedSleepMinutesMustBeTenToThreeHundred() {
        launch();
        // 9, 301 and a non-number are each refused with the duration toast, and the dialog stays
        // open. 10 and 300 are accepted, so both limits are inclusive.
        for (String typed : new String[]{"9", "301", "ten"}) {
            Dialog dialog = timerDialog();
            ((EditText) dialog.findViewById(R.id.edt_edit)).setText(typed);
            dialog.findViewById(R.id.btn_ok).performClick();
            assertEquals(typed, string(R.string.sleep_timer_duration_toast), lastToast());
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        for (String typed : new String[]{"10", "300"}) {
            Dialog dialog = timerDialog();
            ((EditText) dialog.findViewById(R.id.edt_edit)).setText(typed);
            dialog.findViewById(R.id.btn_ok).performClick();
            assertEquals(Integer.parseInt(typed), startedService(CountDownService.class).getIntExtra("countdown_minutes", 0));
        }
    }

    @Test
    public void countdownBroadcastLabelsHoursAndMinutes() {
        launch();
        Dialog dialog = timerDialog();
        // The remaining times are milliseconds: 420000 is 7 min, giving "00:07'"; 3900000 is 65
        // min, giving "01:05'"; 7500000 is 125 min, giving "02:05'".
        long[] remaining = {420000, 1500000, 3900000, 7500000};
        String[] labels = {"00:07'", "00:25'", "01:05'", "02:05'"};
        for (int i = 0; i < remaining.length; i++) {
            // A countdown broadcast sent straight to the activity updates the open dialog's label
            // once the main looper runs.
            activity.sendBroadcast(new Intent("com.lorvitec.radio.morocco.stream.countdown_br").putExtra("countdown_remaining", remaining[i]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(labels[i], timerLabel(dialog));
        }
    }

    /**
     * Relies on the prompt's view being a FrameLayout whose first child is the name field. Idling
     * the looper lets the work posted by the positive button run.
     */
    AlertDialog nameDialog(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        FrameLayout container = (FrameLayout) shadowOf(dialog).getView();
        ((EditText) container.getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void recordingCopiesTheStreamIntoPURecordUntilStopped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        play("Atlas FM");
        click(R.id.layout_record);
        // Recording asks for permissions with code 100, so the result reports both grants under
        // that code.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(activity, RECORD);
        activity.onRequestPermissionsResult(100, RECORD, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        nameDialog("Evening");
        // Confirming the name turns the record icon red and shows the record alert dialog.
        assertEquals(R.drawable.ic_record_red, drawableOf(activity.findViewById(R.id.img_record)));
        assertEquals(string(R.string.main_activity_record_alert_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Intent start = startedService(RecordService.class);
        // The chosen name is passed as record_file_name. The file appears as PURecord/Evening.mp3
        // and is written over time, so the test waits until its length matches the stub stream
        // before comparing bytes.
        assertEquals("Evening", start.getStringExtra("record_file_name"));
        Robolectric.buildService(RecordService.class, start).create().startCommand(0, 1);
        File file = new File(Environment.getExternalStorageDirectory(), "PURecord/Evening.mp3");
        byte[] sent = Files.readAllBytes(new File(System.getProperty("stubs"), "feed/stream.mp3").toPath());
        waitUntil(() -> file.length() == sent.length);
        assertArrayEquals(sent, Files.readAllBytes(file.toPath()));

        // A second click stops recording: a white icon, the stop toast, and a stop of
        // RecordService.
        click(R.id.layout_record);
        assertEquals(R.drawable.ic_record_white, drawableOf(activity.findViewById(R.id.img_record)));
        assertEquals(string(R.string.stop_recording_toast), lastToast());
        assertEquals(RecordService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());

        category("- Records");
        // The finished recording is listed under Records by its name, without ".mp3".
        assertEquals("Evening", ((Station) shown().get(0)).name);
    }

    @Test
    public void recordingEndsByPausingOrAtTheTimeLimit() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        play("Atlas FM");
        // Granting before the click takes the record button straight to the name prompt.
        grant(activity, RECORD);
        click(R.id.layout_record);
        nameDialog("Limit");
        Robolectric.buildService(RecordService.class, startedService(RecordService.class)).create().startCommand(0, 1);
        // An hour of looper time reaches the recording limit: the maximum-time toast appears and
        // record_is_running becomes false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertEquals(R.drawable.ic_record_white, drawableOf(activity.findViewById(R.id.img_record)));
        assertEquals(string(R.string.main_activity_maximum_time_toast), lastToast());
        assertFalse(Utils.getBoolean(app(), "record_is_running"));

        click(R.id.layout_record);
        nameDialog("Paused");
        // Pausing while recording asks for confirmation. Accepting it pauses playback and ends the
        // recording.
        click(R.id.btn_play_pause);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.main_activity_confirm_pause_recording_body), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_play, drawableOf(activity.findViewById(R.id.btn_play_pause)));
        assertEquals(R.drawable.ic_record_white, drawableOf(activity.findViewById(R.id.img_record)));
        assertFalse(Utils.getBoolean(app(), "record_is_running"));
    }

    @Test
    public void recordingNeedsANamePlaybackAndPermissions() {
        launch();
        click(R.id.layout_record);
        // Recording with nothing playing only shows a toast.
        assertEquals(string(R.string.main_activity_before_start_recording_toast), lastToast());

        play("Atlas FM");
        grant(activity, RECORD);
        click(R.id.layout_record);
        // An empty name gives the enter-name toast and starts no RecordService.
        nameDialog("");
        assertEquals(string(R.string.main_activity_enter_record_name), lastToast());
        assertNull(startedService(RecordService.class));

        // Any denied permission shows snackbar message 2. With the rationale set for RECORD_AUDIO,
        // a denial of it leads to message 1 instead.
        activity.onRequestPermissionsResult(100, RECORD, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.main_activity_snackbar_message_2), snackbarText());
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        activity.onRequestPermissionsResult(100, RECORD, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> snackbarText().equals(string(R.string.main_activity_snackbar_message_1)));
    }
}
