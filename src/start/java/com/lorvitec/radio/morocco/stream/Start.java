/*
 * Runs the app once under Robolectric and prints the main screen. It starts FeedServer, builds and
 * resumes MainActivity, and waits for loading to end. It then prints the title, the message when
 * visible, and each list entry, with ads shown as "(ad)". Last, it clicks the category icon and
 * prints the entries of the popup that opens.
 */
package com.lorvitec.radio.morocco.stream;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import example.radio.api.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The host's part: starts the feed stand-in, lets Robolectric create the launcher activity from the
 * manifest, waits for the station list and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        FeedServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.prg_loading);
        // Polls for up to 20 seconds. Each pass runs the main looper's pending tasks, so results
        // posted by background loading get applied, then sleeps 50 ms. On timeout it prints
        // whatever is on screen.
        for (long end = System.currentTimeMillis() + 20000; progress.getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.txt_title)).getText());
        TextView message = activity.findViewById(R.id.txt_message);
        System.out.println("Message: " + (message.getVisibility() == View.VISIBLE ? message.getText() : ""));
        System.out.println("Stations:");
        for (Object item : ((StationAdapter) ((androidx.recyclerview.widget.RecyclerView)
                activity.findViewById(R.id.recycler_view)).getAdapter()).getStations()) {
            System.out.println("  " + (item instanceof Station ? ((Station) item).name : "(ad)"));
        }
        activity.findViewById(R.id.img_category).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        System.out.println("Category menu:");
        // With no popup shown, only the header line is printed.
        Menu menu = popup == null ? null : popup.getMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }
    }
}
