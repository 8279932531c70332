/*
 * Base for app tests. Each test starts FeedServer; launch builds and resumes MainActivity and
 * waits for loading to end. Helpers read the list, title, toast and snackbar, or drive taps, long
 * presses and popup menus. Every helper that acts then runs the main looper, so the app's posted
 * work is done before the test checks anything. After each test the static player, the sleep-timer
 * flag and the favourite database singleton are reset, so no state carries into the next test.
 */
package com.lorvitec.radio.morocco.stream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import example.radio.api.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the app's launcher against the feed stand-in, and reads its screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String ATLAS_URL = "https://api.radio.example/stream.mp3?station=atlas";

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startFeed() throws Exception {
        FeedServer.start();
    }

    @After
    public void resetStatics() throws Exception {
        // Static state outlives the activity, so a player left over from one test would still be
        // there in the next.
        MainActivity.releasePlayer();
        MainActivity.setSleepTimerActive(false);
        Field instance = FavouriteDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the singleton so the next getInstance builds a new helper on the next test's
        // application.
        instance.set(null, null);
    }

    /** Serves this feed instead of the sample until the next test; none gives 404. */
    static void serveFeed(String json) throws Exception {
        // Each call uses a fresh folder, so files from an earlier feed never mix in.
        File folder = Files.createTempDirectory("feed").toFile();
        if (json != null) {
            Files.write(new File(folder, "maroc.txt").toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
        FeedServer.serve(folder);
    }

    Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates and resumes the activity and waits until the station list is shown. */
    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Loading has ended when the progress view is hidden; waitUntil runs posted callbacks
        // while it waits.
        waitUntil(() -> activity.findViewById(R.id.prg_loading).getVisibility() != View.VISIBLE);
        return activity;
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Queued main-thread work runs first, so results posted from background threads land
            // before the check; the 15-second limit turns a stuck wait into a test failure.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    ArrayList<Object> shown() {
        return ((StationAdapter) list().getAdapter()).getStations();
    }

    ArrayList<String> shownNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Object item : shown()) {
            names.add(item instanceof Station ? ((Station) item).name : "ad");
        }
        return names;
    }

    int position(String name) {
        return shownNames().indexOf(name);
    }

    /** The row of a position, laid out on the screen. */
    View row(int position) {
        RecyclerView list = list();
        // Rows get view holders only after the list is measured and laid out. At 1080 by 1920
        // pixels, a position beyond the visible rows has no holder, so the lookup returns null and
        // reading itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    void tap(String name) {
        // A name that is not shown gives position -1, which has no row.
        row(position(name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a station and waits until the player reports it playing. */
    void play(String name) {
        tap(name);
        // Playing is detected when the play/pause button's background switches to the pause
        // drawable.
        waitUntil(() -> drawableOf(activity.findViewById(R.id.btn_play_pause)) == R.drawable.ic_pause);
    }

    void longPress(String name) {
        row(position(name)).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.txt_title)).getText().toString();
    }

    ArrayList<String> menuTitles(PopupMenu popup) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Opens a popup menu through the view that shows it and picks the entry. */
    void pick(int id, String entry) {
        click(id);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(entry)) {
                // Calls the popup's item listener directly with the matching item, which is what
                // the activity receives when a user picks it.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** Picks a category and waits for its list. */
    void category(String entry) {
        Object before = list().getAdapter();
        pick(R.id.img_category, entry);
        // The list is redrawn with a new adapter, so a different adapter object marks the new
        // category; comparing identity keeps the old contents from matching.
        waitUntil(() -> list().getAdapter() != before);
    }

    String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the message view inside the toast's own layout; null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.txt_message)).getText().toString();
    }

    String snackbarText() {
        // Waits because the snackbar view appears only after posted work runs.
        waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    String string(int id) {
        return app().getString(id);
    }

    static int drawableOf(View view) {
        // Gives the resource id the background drawable was created from, so tests compare it
        // against R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static void grant(Activity activity, String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }
}
