/*
 * Robolectric tests for the records list, the search bar, favourites and the record-name helper of
 * MainActivity, each run against an activity started by launch(). The records tests mount emulated
 * external storage, place a file in its PURecord folder and then call onRequestPermissionsResult
 * themselves, because the listing only appears once that result arrives. The favourite tests check
 * what a confirmed dialog wrote by reading the station table of favourites.db through flag().
 * confirmDialog() and confirm() wait for, and answer, the dialog that a long press or the
 * favourite icon raises.
 */
package com.lorvitec.radio.morocco.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class LibraryTest extends AppTestBase {

    /**
     * Passed both to grant() and to onRequestPermissionsResult, so the permissions granted match
     * the ones reported in the result.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void recordsListsThePlayableFilesOfPURecord() throws Exception {
        launch();
        pick(R.id.img_category, "- Records");
        // Opening Records asks for storage with request code 102, so the result below must carry
        // the same code to count as the storage answer.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The storage state and the file must be in place before the grant result arrives, since
        // that result is what makes the activity list the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "PURecord");
        folder.mkdirs();
        Files.copy(new File(System.getProperty("stubs"), "feed/stream.mp3").toPath(), new File(folder, "Morning show.mp3").toPath());
        grant(activity, STORAGE);
        // The adapter is saved first so the wait below can tell that the list was rebuilt with a
        // new adapter, which happens after the result call returns.
        Object before = list().getAdapter();
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> list().getAdapter() != before);

        // The ".mp3" extension is dropped from the shown name: "Morning show.mp3" is listed as
        // "Morning show".
        assertEquals(Collections.singletonList("Morning show"), shownNames());
        Station record = (Station) shown().get(0);
        // A record has type 2 and its url is the file's absolute path, so it is played from the
        // local file rather than a stream.
        assertEquals(2, record.type);
        assertEquals(new File(folder, "Morning show.mp3").getAbsolutePath(), record.url);

        play("Morning show");
    }

    @Test
    public void recordsNeedPermissionAndStorage() {
        launch();
        // A denied storage result with code 102 only shows snackbar message 5.
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.main_activity_snackbar_message_5), snackbarText());

        // With the permission granted but storage removed, picking Records ends in the
        // storage-not-available toast, which may come later, so the test waits for it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        grant(activity, STORAGE);
        pick(R.id.img_category, "- Records");
        waitUntil(() -> string(R.string.storage_not_available_toast).equals(lastToast()));
    }

    @Test
    public void searchFiltersByNameAndCloseReturnsToAll() {
        launch();
        click(R.id.img_search);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_title).getVisibility());

        ((EditText) activity.findViewById(R.id.edt_search)).setText(" AIR ");
        // " AIR " matches "Off Air", so the query is trimmed, compared without regard to case, and
        // matched anywhere in the name; "me" then keeps only "medina news".
        assertEquals(Collections.singletonList("Off Air"), shownNames());
        ((EditText) activity.findViewById(R.id.edt_search)).setText("me");
        assertEquals(Arrays.asList("medina news"), shownNames());

        // Closing the search brings the title bar back, and the full list of six with it.
        click(R.id.img_close);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_title).getVisibility());
        assertEquals("All (6 stations)", title());
        assertEquals(6, shown().size());
    }

    /**
     * Waits until the latest alert dialog exists and is showing, because the dialog may be shown
     * after the triggering call returns.
     */
    AlertDialog confirmDialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The dialog is dismissed after its positive button is pressed, so the next confirmDialog()
     * waits for a newly shown dialog instead of returning this one.
     */
    void confirm() {
        AlertDialog dialog = confirmDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.dismiss();
    }

    /**
     * Returns the favourite column of the row whose url matches, or -1 when there is no such row.
     * The cursor is closed by try-with-resources and the database in finally.
     */
    int flag(String url) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("favourites.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT favourite FROM station WHERE url = ?", new String[]{url})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            db.close();
        }
    }

    @Test
    public void favouritesAreAddedShownAndRemoved() {
        launch();
        click(R.id.img_favourite);
        // Before any favourite is added, tapping the favourite icon shows a dialog carrying the
        // favourite hint.
        assertEquals(string(R.string.favourite_hint), shadowOf(confirmDialog()).getMessage().toString());
        confirmDialog().dismiss();

        longPress("Atlas FM");
        assertEquals(string(R.string.add_to_favourite), shadowOf(confirmDialog()).getTitle().toString());
        confirm();
        waitUntil(() -> string(R.string.added_to_favourite_toast).equals(lastToast()));
        // The confirmed add stores favourite = 1 for the station's url.
        assertEquals(1, flag(ATLAS_URL));

        // a restart reads the favourite back from the database
        activity.finish();
        launch();
        click(R.id.img_favourite);
        waitUntil(() -> title().equals(string(R.string.favourite_title)));
        assertEquals(Collections.singletonList("Atlas FM"), shownNames());
        // The favourites view shows the back button that later returns to the full list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_back).getVisibility());

        longPress("Atlas FM");
        assertEquals(string(R.string.remove_from_favourite), shadowOf(confirmDialog()).getTitle().toString());
        confirm();
        waitUntil(() -> shown().isEmpty());
        assertEquals(string(R.string.removed_from_favourite_toast), lastToast());
        // Removal leaves the row with favourite = 0 rather than deleting it, since a missing row
        // would make flag() return -1.
        assertEquals(0, flag(ATLAS_URL));
        // getFavouriteUrls() is read between open() and close() and must be empty after the
        // removal.
        FavouriteDatabase db = FavouriteDatabase.getInstance(app());
        db.open();
        assertTrue(db.getFavouriteUrls().isEmpty());
        db.close();

        click(R.id.img_back);
        assertEquals("All (6 stations)", title());
        assertEquals(6, shown().size());
    }

    @Test
    public void onlyRadioStationsCanBeFavourited() {
        launch();
        // Clearing the latest dialog first lets a null afterwards show that the long press on the
        // app entry raised no dialog.
        ShadowAlertDialog.reset();
        longPress("Radio Player App");
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void stripMp3ExtensionKeepsTheNameBeforeTheFirstMp3() {
        launch();
        assertEquals("Morning show", activity.stripMp3Extension("Morning show.mp3"));
        // " a .mp3.mp3" gives "a": the name is trimmed and cut at the first ".mp3". A name without
        // ".mp3" is only trimmed, as with " notes.txt ".
        assertEquals("a", activity.stripMp3Extension(" a .mp3.mp3"));
        assertEquals("notes.txt", activity.stripMp3Extension(" notes.txt "));
    }
}
