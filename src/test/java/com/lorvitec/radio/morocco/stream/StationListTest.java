/*
 * Robolectric tests for the station list built from the served feed: its order, favourite flags
 * read from favourites.db, the four-column grid, the category popup menu and each of its entries,
 * and the messages shown when the feed fails or there is no network. menuTitles() and category()
 * let a test read or pick popup entries by their titles.
 */
package com.lorvitec.radio.morocco.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

public class StationListTest extends AppTestBase {

    @Test
    public void launchShowsTheFeedWithFavouritesAndTheCategoryMenu() {
        // The favourite is stored before launch, so its flag must come from the database when the
        // list loads.
        FavouriteDatabase db = FavouriteDatabase.getInstance(app());
        db.open();
        db.addFavourite(ATLAS_URL);
        db.close();

        launch();

        // The list keeps the feed's order.
        assertEquals(Arrays.asList("Atlas FM", "medina news", "Zagora Live", "casa talk", "Off Air", "Radio Player App"), shownNames());
        assertEquals(1, ((Station) shown().get(0)).favourite);
        assertEquals(0, ((Station) shown().get(1)).favourite);
        assertEquals(4, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals("Atlas FM", ((TextView) row(0).findViewById(R.id.txt_name)).getText().toString());

        click(R.id.img_category);
        // The menu lists "All" with its count, the three fixed entries, and then each category,
        // "N/A" included.
        assertEquals(Arrays.asList("All (6 stations)", "- Sort A-Z", "- Has logo", "- Records", "N/A", "Music", "News", "Apps"),
                menuTitles(ShadowPopupMenu.getLatestPopupMenu()));
    }

    @Test
    public void feedFailureTellsServerErrorOrNoNetwork() throws Exception {
        // A null feed gives the server-error message and an empty list. The menu then holds only
        // "All (0 stations)", without the fixed entries.
        serveFeed(null);
        launch();
        TextView message = activity.findViewById(R.id.txt_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(string(R.string.server_error), message.getText().toString());
        assertTrue(shown().isEmpty());
        click(R.id.img_category);
        assertEquals(Arrays.asList("All (0 stations)"), menuTitles(ShadowPopupMenu.getLatestPopupMenu()));

        // Relaunching with no active network shows the no-network message and the no-network
        // toast.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        message = activity.findViewById(R.id.txt_message);
        assertEquals(string(R.string.no_network_connection_message), message.getText().toString());
        assertEquals(string(R.string.no_network_connection_toast), lastToast());
    }

    @Test
    public void eachCategoryEntryShowsItsList() {
        launch();

        category("- Sort A-Z");
        // case-sensitive: upper case names first
        assertEquals(Arrays.asList("Atlas FM", "Off Air", "Radio Player App", "Zagora Live", "casa talk", "medina news"), shownNames());
        // The title shows the picked menu entry.
        assertEquals("- Sort A-Z", title());

        category("- Has logo");
        // "- Has logo" keeps feed order and drops the stations without a logo.
        assertEquals(Arrays.asList("Atlas FM", "Zagora Live", "Radio Player App"), shownNames());

        category("News");
        assertEquals(Arrays.asList("medina news", "Off Air"), shownNames());

        category("N/A");
        assertEquals(Arrays.asList("casa talk"), shownNames());

        category("All (6 stations)");
        assertEquals(6, shown().size());
    }

    @Test
    public void naIsOfferedOnlyWhenSomeStationsHaveOtherCategories() throws Exception {
        // When every station is "N/A", the menu offers neither "N/A" nor any other category, only
        // "All" and the three fixed entries.
        serveFeed("[{\"name\":\"a\",\"url\":\"u1\",\"logo\":\"\",\"category\":\"N/A\"},"
                + "{\"name\":\"b\",\"url\":\"u2\",\"logo\":\"\",\"category\":\"N/A\"}]");
        launch();
        click(R.id.img_category);
        assertEquals(Arrays.asList("All (2 stations)", "- Sort A-Z", "- Has logo", "- Records"),
                menuTitles(ShadowPopupMenu.getLatestPopupMenu()));
    }
}
