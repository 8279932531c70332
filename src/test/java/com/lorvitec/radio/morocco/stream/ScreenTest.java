/*
 * Robolectric tests for the layout and theme toggles, ad placement driven by settings stored
 * through Utils, the interstitial click counter, native ad positions, and the rate, share and
 * contact entries. Settings are written with Utils.putString and Utils.putInt before launch() so
 * that the activity reads them when it starts. adPositions() reduces the shown list to the indexes
 * of its non-Station items, that is, the ad slots.
 */
package com.lorvitec.radio.morocco.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;

public class ScreenTest extends AppTestBase {

    @Test
    public void gridListAndNightDayTogglesRedrawTheList() {
        launch();
        // News holds two stations, so the list keeps two items across the toggles.
        category("News");

        // The first mode click switches from the grid to a plain list, and the icon becomes
        // ic_grid.
        click(R.id.layout_mode);
        assertTrue(!(list().getLayoutManager() instanceof GridLayoutManager));
        assertEquals(R.drawable.ic_grid, drawableOf(activity.findViewById(R.id.img_mode)));
        assertEquals(2, shown().size());

        click(R.id.layout_privacy);
        assertEquals(R.drawable.ic_night, drawableOf(activity.findViewById(R.id.img_privacy)));
        // In night mode every row's background is the night_background color.
        assertEquals(ContextCompat.getColor(app(), R.color.night_background), ((ColorDrawable) row(0).getBackground()).getColor());

        // A second click on each toggle restores the grid and the day background.
        click(R.id.layout_mode);
        click(R.id.layout_privacy);
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(ContextCompat.getColor(app(), R.color.day_background), ((ColorDrawable) row(0).getBackground()).getColor());
    }

    @Test
    public void bannerGoesWhereBannerPositionSaysAndAdType2FallsBackToAdMob() {
        Utils.putString(app(), "admob_banner", "banner-unit");
        // banner_position 1 puts the banner in the top container. ad_type 2 still ends up with an
        // AdMob AdView there.
        Utils.putInt(app(), "banner_position", 1);
        Utils.putInt(app(), "ad_type", 2);
        launch();
        FrameLayout container = activity.findViewById(R.id.ad_view_container_under_top);
        // The top container gets two children: the AdView shown first and a second child left
        // GONE. The bottom container stays empty.
        waitUntil(() -> container.getChildCount() == 2 && container.getChildAt(0).getVisibility() == View.VISIBLE);
        assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.GONE, container.getChildAt(1).getVisibility());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.ad_view_container_bottom)).getChildCount());
    }

    @Test
    public void interstitialShowsEveryInterstitialCountActions() {
        Utils.putString(app(), "admob_interstitial", "interstitial-unit");
        // With interstitial_count 2, the first two mode clicks only raise number_click to 2.
        Utils.putInt(app(), "interstitial_count", 2);
        launch();
        click(R.id.layout_mode);
        click(R.id.layout_mode);
        assertEquals(2, Utils.getInt(app(), "number_click"));
        // the third action waits for the ad to close, then runs
        click(R.id.layout_mode);
        // After the third action the counter is back at 0 and the third toggle has run: grid,
        // list, grid, list.
        assertEquals(0, Utils.getInt(app(), "number_click"));
        assertTrue(!(list().getLayoutManager() instanceof GridLayoutManager));
    }

    @Test
    public void counterStaysAtTheLimitWhileNoInterstitialIsLoaded() {
        // No interstitial unit is stored, so number_click stops at the limit of 1. All three
        // toggles still run, leaving the list layout.
        Utils.putInt(app(), "interstitial_count", 1);
        launch();
        click(R.id.layout_mode);
        click(R.id.layout_mode);
        click(R.id.layout_mode);
        assertEquals(1, Utils.getInt(app(), "number_click"));
        assertTrue(!(list().getLayoutManager() instanceof GridLayoutManager));
    }

    static ArrayList<Integer> adPositions(ArrayList<Object> items) {
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof Station)) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Test
    public void nativeAdsGoAtOneForShortListsAndFromFiveEveryTwentyOneOrThreeAfter() throws Exception {
        // Builds a feed of 100 stations named s0 to s99 with urls u0 to u99. The first three are
        // in "Short" and the rest in "Long".
        StringBuilder feed = new StringBuilder("[");
        for (int i = 0; i < 100; i++) {
            feed.append(i > 0 ? "," : "").append("{\"name\":\"s").append(i).append("\",\"url\":\"u").append(i)
                    .append("\",\"logo\":\"\",\"category\":\"").append(i < 3 ? "Short" : "Long").append("\"}");
        }
        serveFeed(feed.append("]").toString());
        Utils.putString(app(), "admob_native", "native-unit");
        Utils.putInt(app(), "num_of_native_ad", 6);
        launch();
        // the ads go into the shown list on the main thread, as soon as they are loaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ads sit at 5, then alternately 21 and 23 further on: 5+21=26, 26+23=49, 49+21=70,
        // 70+23=93.
        assertEquals("[5, 26, 49, 70, 93]", adPositions(shown()).toString());
        // The ad cell at position 5 has span size 3.
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanSizeLookup().getSpanSize(5));

        // The "All" entry rebuilds the list with the same ad positions.
        category("All (100 stations)");
        assertEquals("[5, 26, 49, 70, 93]", adPositions(shown()).toString());

        category("Short");
        // The three-station "Short" list gets a single ad at position 1.
        assertEquals("[1]", adPositions(shown()).toString());
    }

    @Test
    public void rateContactAndShareOpenTheirApps() {
        launch();
        pick(R.id.layout_rate, "Rate & Review");
        // Rate opens the market page of the app's own package.
        assertEquals("market://details?id=com.lorvitec.radio.morocco.stream", shadowOf(activity).getNextStartedActivity().getData().toString());

        pick(R.id.layout_rate, "Share");
        // Share starts a chooser whose EXTRA_INTENT carries the store link as text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.lorvitec.radio.morocco.stream", share.getStringExtra(Intent.EXTRA_TEXT));

        pick(R.id.layout_rate, "Contact Us");
        // With no app able to handle mailto, Contact Us only shows the no-email toast.
        assertEquals(string(R.string.no_email_toast), lastToast());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        // Once a mail app resolves ACTION_SENDTO with a mailto uri, Contact Us starts an intent
        // carrying the address in EXTRA_EMAIL.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), mailApp);
        pick(R.id.layout_rate, "Contact Us");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("contact@radio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
