/*
 * Main screen of a radio streaming app: a background task downloads the station list as JSON,
 * flags favourites from a local database and builds the category menu, then the stations are shown
 * in a RecyclerView as a grid or a list with native ads mixed in. Tapping a station plays it on
 * one static ExoPlayer shared by every instance of this screen, which can outlive the screen while
 * audio plays. The tasks and handlers share the master stations list, categories, adItems and
 * filterMode, and each hands its result to showStations on the UI thread. Sleep timer, recording
 * and the playback notification run as services started by intents. Their broadcasts reach this
 * screen only between onResume and onPause, and interstitial ads are shown every few actions by a
 * click counter kept in preferences.
 */
package com.lorvitec.radio.morocco.stream;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

public class MainActivity extends Activity {

    /**
     * Downloads and parses the station list off the UI thread, fills categories and marks
     * favourites, then hands the list to onStationsLoaded. Any exception in download, parsing or
     * database access is swallowed, so stations keeps its previous contents (empty on first
     * launch) and the error message branch of onStationsLoaded shows instead.
     */
    class StationLoadTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {

            try{

                String json = Utils.downloadText("https://api.radio.example/maroc.txt");

                if(json!=null){
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // The parsed list replaces the master stations field, which the other tasks,
                    // the search box and the back and close icons read from.
                    stations = gson.fromJson(json, new TypeToken<ArrayList<Station>>(){}.getType());

                    FavouriteDatabase db = FavouriteDatabase.getInstance(MyApplication.getAppContext());
                    db.open();

                    // Favourite URLs are read once and the database is closed before the loop, so
                    // each station is matched against this in-memory list by its url string.
                    ArrayList<String> favouriteStationList = db.getFavouriteUrls();

                    db.close();

                    // add special categories
                    boolean hasOtherCategory = false;
                    int countOtherCategory = 0;

                    Iterator<Object> iterator = stations.iterator();

                    while(iterator.hasNext()){
                        Object item = iterator.next();

                        if(item instanceof Station){
                            Station station = (Station)item;

                            // category
                            String category = station.getCategory();

                            // "N/A" stations are only counted here; the single "N/A" menu entry is
                            // added after the loop. Example: 10 stations with 3 marked "N/A" adds
                            // the entry, while 10 of 10 marked "N/A" leaves it out because it
                            // would list the same stations as "All".
                            if (category.equals("N/A")){
                                hasOtherCategory = true;
                                countOtherCategory++;
                            }
                            else{
                                // The contains check keeps each category once, in the order it
                                // first appears in the download.
                                if(!categories.contains(category)){
                                    categories.add(category);
                                }
                            }

                            // favourite
                            if(favouriteStationList.contains(station.url)){
                                station.favourite = 1;
                            }
                        }
                    }

                    if(hasOtherCategory && countOtherCategory!=stations.size()){
                        // Inserted at index 0 before the special entries below, so it ends up just
                        // under them and above the real categories.
                        categories.add(0, "N/A");
                    }
                }
            } catch(Exception ex){

            }

            // Each insert at index 0 pushes the earlier ones down, so the menu reads from the top:
            // "All (...)", "- Sort A-Z", "- Has logo", "- Records", then "N/A" if added, then the
            // categories. The three special entries appear only when stations were loaded.
            if(stations.size()>0) {
                categories.add(0, "- Records");
                categories.add(0, "- Has logo");
                categories.add(0, "- Sort A-Z");
            }
            // Added even when nothing loaded. CategoryLoadTask recognises this entry by the "All
            // (" and "stations)" parts of the title, so the wording must keep both.
            categories.add(0, "All (" + (stations.size() - adItems.size()) + " stations)");

            return stations;
        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Progress and the disabled controls are undone on the UI thread by enableControls in
            // onPostExecute and hideProgress inside onStationsLoaded.
            showProgress();
            disableControls();
        }
        @Override
        protected void onPostExecute(ArrayList<Object> items) {

            enableControls();
            onStationsLoaded(items);
        }
    }

    /**
     * Builds the favourites view: collects stations whose favourite flag is 1 from the master list
     * into a new list, inserts ads into that list only, and on the UI thread either explains how
     * to add favourites or shows the list with a back icon.
     */
    class FavouritesLoadTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {

            ArrayList<Object> favouriteList = new ArrayList<>();

            Iterator<Object> iterator = stations.iterator();

            while(iterator.hasNext()){
                Object item = iterator.next();

                if(item instanceof Station){
                    Station station = (Station) item;
                    if(station.favourite==1){
                        favouriteList.add(item);
                    }
                }
            }

            // show is false because onPostExecute draws the list itself; ads go into the new list,
            // so the master list is left untouched.
            injectAds(favouriteList, false);

            return favouriteList;
        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            showProgress();
        }
        @Override
        protected void onPostExecute(ArrayList<Object> stationList) {

            hideProgress();

            // With no favourites only a hint dialog appears; its button does nothing besides
            // closing, and the shown list and filterMode stay as they were.
            if(stationList.size()==0){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setTitle(getString(R.string.favourite_title));
                alertDialog.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){

                            }
                        });
                alertDialog.setMessage(getString(R.string.favourite_hint));
                alertDialog.show();
            }
            else {
                titleText.setText(getString(R.string.favourite_title));
                categoryIcon.setVisibility(View.GONE);
                backIcon.setVisibility(View.VISIBLE);

                // assign filter
                filterMode = 1;

                showStations(stationList);
            }
        }
    }

    /**
     * Flips one station's favourite state in the database and on the in-memory Station. When a
     * station is removed while the favourites view is open, it also rebuilds that view's list in
     * the background for onPostExecute to draw.
     */
    class FavouriteToggleTask extends AsyncTask<Void, Void, Integer> {

        private Station station;
        private ArrayList<Object> favouriteStations;

        public FavouriteToggleTask(Station s){ this.station = s; }

        @Override
        protected Integer doInBackground(Void... voids) {

            FavouriteDatabase db = FavouriteDatabase.getInstance(MyApplication.getAppContext());
            db.open();

            int favouriteStatus = 0;

            // The decision follows the in-memory flag: 0 adds the url and any other value removes
            // it; setFavourite then records the new status for the same url.
            if(station.favourite==0){
                db.addFavourite(station.url);
                favouriteStatus = 1;
            }
            else{
                db.removeFavourite(station.url);
                favouriteStatus = 0;
            }

            db.setFavourite(station.url, favouriteStatus);
            db.close();

            // Lists built from the master list hold the same Station objects, so setting the flag
            // here is seen by the master, category and favourites lists alike.
            station.favourite = favouriteStatus;

            // refresh favourite list
            if(favouriteStatus==0 && filterMode==1) {
                favouriteStations = new ArrayList<>();

                Iterator<Object> iterator = stations.iterator();

                while (iterator.hasNext()) {
                    Object item = iterator.next();

                    if (item instanceof Station) {
                        // This local shadows the task's own station field inside the loop.
                        Station station = (Station) item;
                        if (station.favourite == 1) {
                            favouriteStations.add(item);
                        }
                    }
                }

                injectAds(favouriteStations, false);
            }

            return favouriteStatus;
        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            showProgress();
        }
        @Override
        protected void onPostExecute(Integer status) {

            hideProgress();

            // Status 0 means the station was removed; 1 means it was added.
            if(status==0){
                showToast(getString(R.string.removed_from_favourite_toast), Toast.LENGTH_SHORT);

                if(filterMode == 1) {
                    showStations(favouriteStations);
                }
            }
            else{
                showToast(getString(R.string.added_to_favourite_toast), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Builds the list for one category menu entry, chosen by matching the entry's title: the "All"
     * entry, "- Has logo", "- Sort A-Z", "- Records" (files on storage), or otherwise an exact
     * category match. Ads are inserted into the built list and onPostExecute shows it with
     * filterMode 0.
     */
    class CategoryLoadTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        String category;

        public CategoryLoadTask(String s){ this.category = s; }

        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {

            ArrayList<Object> categoryList = new ArrayList<>();

            // The "All" view gets a copy of the stations list, so injectAds below, running off the
            // UI thread, leaves the master list alone.
            if(category.contains("All (") && category.contains("stations)")){
                categoryList = new ArrayList<>(stations);
            }
            else if(category.equals("- Has logo")){
                Iterator<Object> iterator = stations.iterator();

                while(iterator.hasNext()){
                    Object item = iterator.next();

                    if(item instanceof Station){
                        // Stations whose logo is blank after trimming are left out.
                        if(!((Station)item).logo.trim().equals("")){
                            categoryList.add(item);
                        }
                    }
                }
            }
            else if(category.equals("- Sort A-Z")){
                Iterator<Object> iterator = stations.iterator();

                while(iterator.hasNext()){
                    Object item = iterator.next();

                    if(item instanceof Station){
                        categoryList.add(item);
                    }
                }

                // Sorting happens before ads are inserted, so the list holds only Station objects,
                // as StationNameComparator's casts need. String.compareTo is case sensitive, so
                // uppercase names sort before lowercase ones: "Zed" comes before "alpha".
                Collections.sort(categoryList, new StationNameComparator());
            }
            else if(category.equals("- Records")){

                if(StorageUtils.isExternalStorageAvailable()) {
                    // mkdir creates the folder when it is missing; its result is ignored, and
                    // listFiles returns null when the path is not a readable directory, which the
                    // null check below covers.
                    String recordsDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PURecord/";

                    File recordDirs = new File(recordsDirPath);
                    recordDirs.mkdir();

                    File[] files = recordDirs.listFiles();

                    if (files != null) {
                        // Every file in the folder becomes an entry, without a check of its
                        // extension.
                        for (int i = 0; i < files.length; i++) {
                            Station station = new Station();

                            String filename = files[i].getName();

                            station.name = stripMp3Extension(filename);
                            // Type 2 marks a recording: playStation skips the network check for it
                            // and refuses to play it while a recording runs.
                            station.type = 2;

                            // the url field holds the record file path
                            station.url = files[i].getAbsolutePath();

                            station.category = "Record";

                            categoryList.add(station);
                        }
                    }
                }
                else{
                    // doInBackground runs on a worker thread, so the toast is posted to the UI
                    // thread; the list stays empty and an empty view is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.storage_not_available_toast), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
            else{
                // Any other title is a real category or "N/A" and must equal getCategory exactly.
                Iterator<Object> iterator = stations.iterator();

                while(iterator.hasNext()){
                    Object item = iterator.next();

                    if(item instanceof Station){
                        if(((Station)item).getCategory().equals(category)){
                            categoryList.add(item);
                        }
                    }
                }
            }

            // show is false because onPostExecute draws the list; for "All" the ads go into the
            // copy made above.
            injectAds(categoryList, false);

            return categoryList;
        }

        @Override
        protected void onPreExecute() {

            showProgress();
        }

        @Override
        protected void onPostExecute(ArrayList<Object> stationList) {

            hideProgress();

            // assign filter
            filterMode = 0;

            showStations(stationList);
        }
    }

    /**
     * Orders stations by trimmed name. Both arguments are cast to Station, so it can only sort
     * lists that hold no ads.
     */
    public class StationNameComparator implements Comparator<Object> {

        public int compare(Object left, Object right) {
            return ((Station)left).name.trim().compareTo(((Station)right).name.trim());
        }
    }

    /**
     * Builds a popup with one item per entry in categories, in list order, and uses the clicked
     * item's title as the key for loading. "- Records" first asks for storage permission; every
     * other entry goes through runActionWithAd, which may show an interstitial before
     * CategoryLoadTask runs.
     */
    private void showCategoryMenu(View view){

        PopupMenu menu = new PopupMenu(this, view);

        Iterator<String> iterator = categories.iterator();

        while(iterator.hasNext()){
            String catname = iterator.next();
            menu.getMenu().add(catname);
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item){

                String cat = item.getTitle().toString();

                // The title changes before loading starts, including when the records permission
                // is then denied.
                titleText.setText(cat);

                if(cat.equals("- Records")){
                    requestRecordingsPermission();
                }
                else{
                    runActionWithAd(3, cat);
                }
                return true;
            }
        });

        menu.show();
    }

    /**
     * 0 draws a four-column grid and 1 a single-column list, as showStations reads it; applyAction
     * action 1 toggles it.
     */
    private int gridMode = 0;
    /**
     * Passed to every new StationAdapter; applyAction action 2 toggles it between 0 and 1.
     */
    private int nightMode = 0;
    /**
     * Static so the countdown receiver and setSleepTimerActive reach it; it drives the clock icon
     * and the dialog's initial state.
     */
    static boolean sleepTimerActive;
    /**
     * Static and shared by every instance of this screen: getPlayer creates it lazily, and only
     * releasePlayer sets it back to null, so it keeps playing after onDestroy when it was playing.
     */
    private static SimpleExoPlayer player;
    /**
     * This activity's listener on the shared player, set by playStation and removed at destroy.
     */
    private Player.EventListener playerListener;
    /**
     * Set true in onResume and false in onDestroy; onPause leaves it true. Read through
     * isActivityResumed.
     */
    private static boolean activityResumed;
    private TextView messageText;
    private EditText searchEdit;
    private RelativeLayout searchLayout;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView categoryIcon;
    private Button playPauseButton;
    private ImageView favouriteIcon;
    private ImageView modeIcon;
    private ImageView privacyIcon;
    private ProgressBar progressBar;
    private FastScrollRecyclerView recyclerView;
    private ImageView closeIcon;
    private ImageView backIcon;
    private ImageView searchIcon;
    private LinearLayout modeLayout;
    private LinearLayout privacyLayout;
    private StationAdapter stationAdapter;
    /**
     * 1 while the favourites view is shown, 0 for every other list.
     */
    private int filterMode;
    /**
     * Native ads waiting to be inserted into lists. Its size is subtracted from stations.size() in
     * the first "All (N stations)" title, built before any ad is loaded.
     */
    private ArrayList<Object> adItems = new ArrayList<>();
    /**
     * Master list of Station objects from the download, read by the background tasks and the
     * search box; cleared in onDestroy.
     */
    private ArrayList<Object> stations = new ArrayList<>();
    /**
     * Category menu entries, filled once by StationLoadTask and shown by showCategoryMenu.
     */
    private ArrayList<String> categories = new ArrayList<>();

    // volume
    private SeekBar volumeBar;

    // record
    private LinearLayout recordLayout;
    private ImageView recordIcon;

    // rate and share
    private LinearLayout rateLayout;

    // ads
    private LinearLayout adHintLayout;
    private TextView adHintText;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private InterstitialAd fanInterstitialAd;
    private com.google.android.gms.ads.AdView adMobBanner;
    private AdView fanBannerAd;
    private FrameLayout adContainer;
    private AdLoader nativeAdLoader;
    /**
     * Selects which interstitial runActionWithAd shows; set by loadInterstitial and switched to
     * true by the FAN error fallback.
     */
    private boolean useAdMobInterstitial;

    /**
     * False after onCreate; the first onResume only sets it, so onResume reloads missing ads from
     * the second resume on.
     */
    boolean resumedOnce;

    // SleepTimer Stuff
    RadioButton rab10;
    RadioButton rab20;
    RadioButton rab30;
    RadioButton rab60;
    Button okButton;
    CustomToggleButton timerToggle;
    TextView timerText;
    EditText timerInput;
    /**
     * Minutes chosen in the sleep dialog; sleepPending is true while a chosen duration has not yet
     * been started by OK.
     */
    int sleepMinutes = 60;
    boolean sleepPending = false;
    ImageView clockIcon;

    /**
     * Set by the ad load callbacks and cleared whenever a new interstitial load starts.
     */
    boolean interstitialReady = false;
    /**
     * Remembers that the ringing handler paused playback, so the idle handler resumes only that
     * pause.
     */
    boolean pausedByCall = false;

    /** The call listener last registered, so that a new screen replaces it. */
    private static PhoneStateListener registeredPhoneListener;

    /**
     * Pauses playback when the phone rings, and only if audio is actually playing, then resumes at
     * call end only when this listener did the pausing. Example: a user who paused before the call
     * leaves pausedByCall false, so the end of the call leaves playback paused. The off-hook state
     * is not handled, so playback stays paused through the call until idle.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                if(state == TelephonyManager.CALL_STATE_RINGING) {
                    if(player != null && player.getPlayWhenReady() &&
                            (player.getPlaybackState() == Player.STATE_READY)) {

                        player.setPlayWhenReady(false);

                        updatePlayButton(false);

                        pausedByCall = true;
                    }
                }
                else if(state == TelephonyManager.CALL_STATE_IDLE) {
                    // resume only what was paused by a call
                    if(player != null && !player.getPlayWhenReady() &&
                            (player.getPlaybackState() == Player.STATE_READY)
                            && pausedByCall) {
                        player.setPlayWhenReady(true);

                        updatePlayButton(true);

                        pausedByCall = false;
                    }
                }
            } catch(Exception ex){}

            // Reached after any exception from the player calls has been swallowed above.
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Resets the record icon and tells the user when the recording service reports that the
     * maximum time was reached; broadcasts without the finished flag set change nothing.
     * Registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver recordCountdownReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent!=null && intent.getExtras()!=null){
                boolean finished = intent.getBooleanExtra("record_countdown_finished", false);

                // reset button
                if(finished){
                    updateRecordIcon(false);
                    showToast(getString(R.string.main_activity_maximum_time_toast), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Asks before stopping playback during a recording. Stop pauses the player and ends the
     * recording together; No only closes the dialog, leaving both running.
     */
    private void confirmStopRecording(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle("Humm...");
        alertDialog.setPositiveButton(getString(R.string.main_activity_stop_action),
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){

                        dialog.dismiss();

                        // stop radio
                        player.setPlayWhenReady(false);
                        updatePlayButton(false);

                        // stop recording
                        updateRecordIcon(false);
                        stopRecording();
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.main_activity_no_action), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        alertDialog.setMessage(getString(R.string.main_activity_confirm_pause_recording_body));
        alertDialog.show();
    }

    /**
     * Shows msg in the txt_message view of the custom toast layout, with a Toast built on the
     * application context.
     */
    private void showToast(String msg, int duration){

        LayoutInflater inflater = getLayoutInflater();
        View layout =
                inflater.inflate(
                        R.layout.view_custom_toast,
                        findViewById(R.id.layout_root)
                );

        TextView tv = layout.findViewById(R.id.txt_message);
        tv.setText(msg);

        // Toast...
        Toast toast = new Toast(MyApplication.getAppContext());

        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shows an interstitial every few actions, counted in the "number_click" preference against
     * "interstitial_count" (default 3). With 3: counts 0, 1 and 2 become 1, 2 and 3 and the action
     * runs at once; at 3, a ready ad is shown and the count goes back to 0. If no ad is ready a
     * load starts, the count stays 3 and the action runs at once, so the next action tries again.
     */
    private void runActionWithAd(final int action, final Object param){

        final int clicks = Utils.getInt(MyApplication.getAppContext(), "number_click");
        final int interstitialCount = Utils.getIntOrDefault(MyApplication.getAppContext(), "interstitial_count", 3);

        if(clicks>=interstitialCount){

            if(interstitialReady){

                if(useAdMobInterstitial) {
                    // show interstitial ad
                    adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            applyAction(action, param);
                            loadInterstitial();
                        }
                        @Override
                        public void onAdLoaded() {
                            // Marks the reload started in onAdClosed as ready once it arrives.
                            interstitialReady = true;
                        }
                    });

                    adMobInterstitial.show();
                }
                else{
                    // The FAN path applies the action first and then shows the ad over it.
                    applyAction(action, param);
                    fanInterstitialAd.show();
                }

                // The counter is reset only when an ad was actually shown.
                Utils.putInt(MyApplication.getAppContext(), "number_click", 0);

                return;
            }
            else{
                loadInterstitial();
            }
        }
        else {
            Utils.putInt(MyApplication.getAppContext(), "number_click", clicks+1);
        }

        applyAction(action, param);
    }

    private void showProgress(){

        if(progressBar!=null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showMessage(String message){

        if(messageText!=null){
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        }
    }

    /**
     * Runs one deferred user action: 1 toggles grid and list, 2 toggles night mode, 3 loads a
     * category from a String param, 4 plays a Station param, and any other value does nothing.
     * Only actions 1 and 2 reach the redraw at the end.
     */
    private void applyAction(final int action, final Object param){

        if(action==1){
            if(gridMode == 0){
                gridMode = 1;
                modeIcon.setBackgroundResource(R.drawable.ic_grid);
            }
            else{
                gridMode = 0;
                modeIcon.setBackgroundResource(R.drawable.ic_list);
            }
        }
        else if(action==2){
            if(nightMode == 0){
                nightMode = 1;
                privacyIcon.setBackgroundResource(R.drawable.ic_night);
            }
            else{
                nightMode = 0;
                privacyIcon.setBackgroundResource(R.drawable.ic_day);
            }
        }
        else if(action==3){
            final String category = (String)param;

            new CategoryLoadTask(category).execute();

            return;
        }
        else if(action==4){
            playStation((Station)param);

            return;
        }
        else{
            return;
        }

        // Redraws the adapter's current list, so a filtered view such as search results or
        // favourites keeps its contents in the new mode. stationAdapter must exist; the mode and
        // privacy click handlers check for that before calling.
        showStations(stationAdapter.getStations());
    }

    /**
     * Shown after each recording starts until the user taps the positive button, which sets the
     * preference flag; the OK button only closes it, so it comes back next time.
     */
    private void showRecordAlert(){

        boolean show = Utils.getBoolean(MainActivity.this, "flag_record_alert_dialog");

        if(show){
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle(getString(R.string.main_activity_record_alert_title));
        alertDialog.setPositiveButton(getString(R.string.main_activity_record_alert_ok_action),
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        Utils.putBoolean(MainActivity.this, "flag_record_alert_dialog", true);
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setMessage(getString(R.string.main_activity_record_alert_body));
        alertDialog.show();
    }

    /**
     * Asks for the recording's file name. An empty name only shows a toast and starts nothing; a
     * non-empty one turns the record icon red, starts a recording limited to 60 minutes and then
     * shows the record alert.
     */
    private void showRecordNameDialog(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

        final EditText input = new EditText(MainActivity.this);
        input.requestFocus();

        FrameLayout container = new FrameLayout(MainActivity.this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        input.setLayoutParams(params);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        container.addView(input);

        alertDialog.setTitle(getString(R.string.main_activity_enter_record_name));
        alertDialog.setView(container);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString();

                if(value==null || value.equals("")){
                    showToast(getString(R.string.main_activity_enter_record_name), Toast.LENGTH_SHORT);
                }
                else{
                    dialog.dismiss();

                    updateRecordIcon(true);
                    startRecording(60, value);

                    showRecordAlert();
                }
            }
        });
        alertDialog.setNegativeButton(getString(R.string.main_activity_cancel_action),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Builds the sleep timer dialog fresh on each call and stores its views in fields that the
     * buttons and the countdown receiver use later. The dialog cannot be cancelled, so it closes
     * only through OK. Its initial state comes from sleepTimerActive and the minutes saved under
     * "countdown_remaining".
     */
    public void showSleepTimerDialog() {

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);

        dialog.setContentView(R.layout.view_timer);

        rab10 = dialog.findViewById(R.id.rab10);
        rab20 = dialog.findViewById(R.id.rab20);
        rab30 = dialog.findViewById(R.id.rab30);
        rab60 = dialog.findViewById(R.id.rab60);
        okButton = dialog.findViewById(R.id.btn_ok);

        timerToggle = dialog.findViewById(R.id.tog_timer);
        timerText = dialog.findViewById(R.id.txt_time);
        timerInput = dialog.findViewById(R.id.edt_edit);

        if(sleepTimerActive) {
            timerToggle.setChecked(true, false);

            // These are whole minutes, written by the OK handler and reset to 0 by stopCountDown.
            int remaining = Utils.getInt(MyApplication.getAppContext(), "countdown_remaining");

            String minstr = "";
            // Formats minutes as hours and minutes: 7 gives "00:07'", 45 gives "00:45'", and 125
            // gives hour 2 and minutes 5, so "02:05'".
            if (remaining < 10) {
                minstr = "00:0" + remaining + "'";
            } else if (remaining >= 10 && remaining < 60) {
                minstr = "00:" + remaining + "'";
            } else {
                int hour = remaining / 60;
                int minutes = remaining % 60;

                if (minutes < 10) {
                    minstr = "0" + hour + ":0" + minutes + "'";
                } else {
                    minstr = "0" + hour + ":" + minutes + "'";
                }
            }

            timerText.setText(minstr);
        }
        else{
            timerToggle.setChecked(false, false);
            timerText.setText("");
        }

        // A number typed in the edit field overrides the radio choice and must be 10 to 300
        // inclusive; anything else, including non-numeric text, shows a toast and keeps the dialog
        // open. With the field empty the radio and toggle state decide.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (timerInput.getText().toString() == null || timerInput.getText().toString().equals("")) {
                    // nothing
                } else {
                    try {
                        int minute = Integer.valueOf(timerInput.getText().toString());
                        if (minute < 10 || minute > 300) {
                            showToast(getString(R.string.sleep_timer_duration_toast), Toast.LENGTH_SHORT);

                            return;
                        } else {
                            sleepTimerActive = true;
                            sleepPending = true;
                            sleepMinutes = minute;
                        }
                    } catch (Exception e) {
                        showToast(getString(R.string.sleep_timer_duration_toast), Toast.LENGTH_SHORT);

                        return;
                    }
                }

                // Active with a pending choice saves the minutes, starts the countdown service and
                // marks the icon. Active without a pending choice means nothing changed and the
                // dialog just closes. Inactive stops the countdown and clears the state.
                if (sleepTimerActive) {
                    if (sleepPending) {
                        showToast(getString(R.string.sleep_timer_on_toast), Toast.LENGTH_SHORT);

                        // StartCountDownService
                        Utils.putInt(MyApplication.getAppContext(), "countdown_remaining", sleepMinutes);
                        startCountDownService(sleepMinutes);

                        sleepPending = false;

                        updateTimerIcon();
                    }
                } else {
                    showToast(getString(R.string.sleep_timer_off_toast), Toast.LENGTH_SHORT);

                    sleepPending = false;
                    sleepMinutes = 0;
                    stopCountDown();
                    timerText.setText("");

                    updateTimerIcon();
                }

                dialog.dismiss();
            }
        });

        // Switching on selects the 60 minute option as a default; switching off only clears the
        // choices, and the countdown itself stops when OK is pressed.
        timerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sleepTimerActive = true;

                    sleepPending = true;
                    sleepMinutes = 60;

                    rab10.setChecked(false);
                    rab20.setChecked(false);
                    rab30.setChecked(false);
                    rab60.setChecked(true);

                    // The text shows one minute less than the chosen duration.
                    timerText.setText("00:59'");
                } else {
                    sleepTimerActive = false;

                    rab10.setChecked(false);
                    rab20.setChecked(false);
                    rab30.setChecked(false);
                    rab60.setChecked(false);

                    timerText.setText("");
                }
            }
        });

        // Each option sets its duration, unchecks the other three by hand, and turns the toggle on
        // with the same second argument used when the dialog opens.
        rab10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sleepTimerActive = true;

                sleepPending = true;
                sleepMinutes = 10;

                rab20.setChecked(false);
                rab30.setChecked(false);
                rab60.setChecked(false);

                timerToggle.setChecked(true, false);

                timerText.setText("00:09'");
            }
        });

        rab20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sleepTimerActive = true;

                sleepPending = true;
                sleepMinutes = 20;

                rab10.setChecked(false);
                rab30.setChecked(false);
                rab60.setChecked(false);

                timerToggle.setChecked(true, false);

                timerText.setText("00:19'");
            }
        });

        rab30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sleepTimerActive = true;

                sleepPending = true;
                sleepMinutes = 30;

                rab20.setChecked(false);
                rab10.setChecked(false);
                rab60.setChecked(false);

                timerToggle.setChecked(true, false);

                timerText.setText("00:29'");
            }
        });

        rab60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sleepTimerActive = true;

                sleepPending = true;
                sleepMinutes = 60;

                rab20.setChecked(false);
                rab30.setChecked(false);
                rab10.setChecked(false);

                timerToggle.setChecked(true, false);

                timerText.setText("00:59'");
            }
        });

        dialog.show();
    }

    /**
     * The clock shows yellow while sleepTimerActive is true; the null check covers calls before
     * onCreate has found the icon.
     */
    private void updateTimerIcon(){

        if(clockIcon==null){
            return;
        }

        int iconId = R.drawable.ic_clock;
        if(sleepTimerActive) {
            iconId = R.drawable.ic_clock_yellow;
        }

        clockIcon.setBackgroundResource(iconId);
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise; the null check covers calls
     * before the button is found.
     */
    private void updatePlayButton(boolean playing){

        if(playPauseButton==null){
            return;
        }

        int iconId = R.drawable.ic_play;
        if(playing) {
            iconId = R.drawable.ic_pause;
        }

        playPauseButton.setBackgroundResource(iconId);
    }

    /**
     * The drawable id is also stored as the view's tag, and the record click handler reads that
     * tag to decide between starting and stopping, so icon and tag must always be set together.
     */
    private void updateRecordIcon(boolean active){

        if(recordIcon==null){
            return;
        }

        int iconId = R.drawable.ic_record_white;
        if(active){
            iconId = R.drawable.ic_record_red;
        }

        recordIcon.setBackgroundResource(iconId);
        recordIcon.setTag(iconId);
    }

    public void startRecording(int minute, String filename){
        // The preference flag is set before the service starts; playStation, the play button and
        // onCreate read it to know a recording is running.
        Utils.putBoolean(MainActivity.this, "record_is_running", true);

        Intent startRecord = new Intent(this, RecordService.class);
        startRecord.putExtra("record_countdown_minutes", minute);
        startRecord.putExtra("record_file_name", filename);

        startService(startRecord);
        showToast(getString(R.string.start_recording_toast), Toast.LENGTH_SHORT);
    }

    public void stopRecording(){
        Utils.putBoolean(MainActivity.this, "record_is_running", false);

        Intent stopRecord = new Intent(this, RecordService.class);
        stopService(stopRecord);

        showToast(getString(R.string.stop_recording_toast), Toast.LENGTH_SHORT);
    }

    /**
     * Recording needs both storage and microphone permission; when either is missing both are
     * requested with code 100, and onRequestPermissionsResult reads the results in this array
     * order.
     */
    @TargetApi(23)
    private void requestRecordPermissions(){

        int writeStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if ((writeStatus != PackageManager.PERMISSION_GRANTED) || (recordStatus != PackageManager.PERMISSION_GRANTED)) {

            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 100);

        }
        else{
            showRecordNameDialog();
        }
    }

    /**
     * Listing recordings needs storage permission only; its request uses code 102, and a grant
     * loads the records list from onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void requestRecordingsPermission(){

        int writeStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writeStatus != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);

        }
        else{
            new CategoryLoadTask("- Records").execute();
        }
    }

    /**
     * Stops playback but keeps the player instance for reuse.
     */
    public static void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Releases the player and clears the static field, so the next getPlayer call builds a new
     * one.
     */
    public static void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Title and message follow the station's current flag: 0 offers to add it, any other value
     * offers to remove it. Only the positive button does anything, running FavouriteToggleTask in
     * the background.
     */
    private void confirmFavouriteToggle(final Station station){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

        alertDialog.setTitle(getString(station.favourite==0?R.string.add_to_favourite:R.string.remove_from_favourite));
        alertDialog.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        new FavouriteToggleTask(station).execute();
                    }
                });
        alertDialog.setMessage(getString(station.favourite==0?R.string.confirm_add_to_favourite:R.string.confirm_remove_from_favourite));
        alertDialog.show();
    }

    /**
     * Called only around StationLoadTask; these fields are found in onCreate before that task
     * starts, and enableControls turns them back on afterwards.
     */
    private void disableControls(){

        playPauseButton.setEnabled(false);
        favouriteIcon.setEnabled(false);
        categoryIcon.setEnabled(false);
        searchIcon.setEnabled(false);
    }

    private void enableControls(){

        playPauseButton.setEnabled(true);
        favouriteIcon.setEnabled(true);
        categoryIcon.setEnabled(true);
        searchIcon.setEnabled(true);
    }

    private void hideProgress(){

        if(progressBar!=null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void hideMessage(){

        if(messageText!=null){
            messageText.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 is removed once per decoration because each removal shifts the rest down. Without
     * this, each showStations call would add another SpacingItemDecoration on top of the old ones.
     */
    private void clearItemDecorations(){

        if(recyclerView==null){
            return;
        }

        int recyclerViewItemsDecorationCount = recyclerView.getItemDecorationCount();

        while(recyclerViewItemsDecorationCount>0){
            recyclerView.removeItemDecorationAt(0);
            recyclerViewItemsDecorationCount--;
        }
    }

    /**
     * Converts the screen width to density-independent pixels: 1080 px at density 3.0 gives 360.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // adaptive banner size for the screen width
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Inserts the loaded native ads into mstations in place, and redraws when show is true. It
     * changes nothing when ads are disabled, none are loaded, the list is empty, or an ad already
     * sits at the expected slot (index 1 for 2 to 5 items, index 5 for more). Exceptions are
     * swallowed.
     */
    private void injectAds(final ArrayList<Object> mstations, boolean show){

        try {
            if(Utils.getBoolean(MyApplication.getAppContext(), "is_ads_disable"))
                return;

            if (adItems.size() == 0)
                return;

            if (mstations.size() == 0)
                return;

            if (mstations.size() > 1 && mstations.size() <= 5 && (mstations.get(1) instanceof UnifiedNativeAd ||
                    mstations.get(1) instanceof NativeAd)) {
                return;
            }

            if (mstations.size() > 5 && (mstations.get(5) instanceof UnifiedNativeAd ||
                    mstations.get(5) instanceof NativeAd)) {
                return;
            }

            // Lists under 10 items get their first ad at index 1; longer ones at index 5.
            int index = 1;

            if (mstations.size() >= 10) {
                index = 5;
            }

            final Iterator<Object> iterator = adItems.iterator();

            // Gaps alternate 21 and 23 and count positions in the growing list, ads included.
            // Example with 60 stations and 3 ads: ads go to 5, 26 and 49, giving 63 items. With 8
            // stations: one ad at 1, and the next index 22 is past the end, so the loop stops.
            int gap = 21;

            while (iterator.hasNext()) {

                Object ad = iterator.next();

                // An index equal to the size appends at the end; anything beyond stops the
                // insertion, leaving the other ads unused for this list.
                if (index <= mstations.size()) {
                    mstations.add(index, ad);
                } else {
                    break;
                }

                index = index + gap;

                if (gap == 21) {
                    gap = 23;
                } else {
                    gap = 21;
                }
            }

            // The ad callbacks pass true so the list is redrawn with the ads.
            if (show) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStations(mstations);
                    }
                });
            }
        } catch (Exception ex){
        }
    }

    /**
     * The stations in the master list, without the native ads inserted into it.
     */
    private int countStations(){
        int count = 0;
        for(Object item : stations){
            if(item instanceof Station){
                count++;
            }
        }
        return count;
    }

    public static boolean isActivityResumed() {
        return activityResumed;
    }

    /**
     * Keeps the text before the first ".mp3": "Show.mp3" gives "Show" and "a.mp3.bak" gives "a".
     * Without ".mp3" indexOf returns -1, substring throws, and the whole trimmed name is used.
     */
    public String stripMp3Extension(String filename){

        String name;

        try{
            name = filename.substring(0, filename.indexOf(".mp3")).trim();
        }
        catch (Exception e){
            name = filename.trim();
        }

        return name;
    }

    /**
     * Only a successful load makes the AdMob banner visible and hides the FAN one; a failure
     * leaves both as they were.
     */
    private void loadAdMobBanner() {

        adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                fanBannerAd.setVisibility(View.GONE);
                adMobBanner.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });

        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBanner.loadAd(adRequest);
    }

    /**
     * ad_type 0 uses AdMob; any other value uses FAN first, and loadFanBanner falls back to AdMob
     * on error only when ad_type is 2.
     */
    private void loadBanner() {

        if(Utils.getInt(MainActivity.this, "ad_type")==0){
            loadAdMobBanner();
        }
        else{
            loadFanBanner();
        }
    }

    private void loadFanBanner() {

        AdListener adListener = new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                if(Utils.getInt(MainActivity.this, "ad_type")==2){
                    loadAdMobBanner();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adMobBanner.setVisibility(View.GONE);
                fanBannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        AdView.AdViewLoadConfig loadAdConfig = fanBannerAd.buildLoadAdConfig()
                .withAdListener(adListener)
                .build();

        fanBannerAd.loadAd(loadAdConfig);
    }

    /**
     * Clears interstitialReady until the FAN ad loads, and starts loading the next ad as soon as
     * one is displayed. With ad_type 2 an error switches this screen to AdMob interstitials until
     * loadInterstitial sets the flag again.
     */
    private void loadFanInterstitial(){

        interstitialReady = false;

        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

                // Load a new interstitial.
                loadFanInterstitial();
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
            @Override
            public void onError(Ad ad, AdError adError) {

                if(Utils.getInt(MainActivity.this, "ad_type")==2){
                    useAdMobInterstitial = true;
                    loadAdMobInterstitial();
                }
            }
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialReady = true;
            }
            @Override
            public void onAdClicked(Ad ad) {

            }
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fanInterstitialAd.buildLoadAdConfig()
                .withAdListener(adListener)
                .build();

        fanInterstitialAd.loadAd(loadAdConfig);
    }

    /**
     * Readiness is reported by whichever listener adMobInterstitial currently has, set in onCreate
     * and replaced in runActionWithAd.
     */
    private void loadAdMobInterstitial(){

        interstitialReady = false;

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        adMobInterstitial.loadAd(adRequest);
    }

    /**
     * ad_type 0 selects AdMob; any other value selects FAN.
     */
    private void loadInterstitial(){

        int adType = Utils.getInt(MainActivity.this, "ad_type");

        if(adType==0){
            useAdMobInterstitial = true;
            loadAdMobInterstitial();
        }
        else{
            useAdMobInterstitial = false;
            loadFanInterstitial();
        }
    }

    /**
     * ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps; resolveActivity is
     * checked first so a device without one gets a toast rather than an ActivityNotFoundException
     * from startActivity.
     */
    private void sendFeedbackEmail(String address){

        Intent intent = new Intent(Intent.ACTION_SENDTO);

        // define TO string array
        String[] mailTo = new String[1];
        // address
        mailTo[0] = address;

        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, mailTo);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_mail_title));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_body) + " - " + getString(R.string.app_name));

        // check that a mail app is installed
        boolean isIntentSafe = intent.resolveActivity(MyApplication.getAppContext().getPackageManager()) != null;

        if(isIntentSafe){
            startActivity(intent);
        }
        else{
            showToast(getString(R.string.no_email_toast), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Requests "num_of_native_ad" AdMob native ads into a cleared adItems. Each loaded ad is added
     * to the list, and once the loader reports it is no longer loading, the ads are inserted into
     * the shown list and it is redrawn. A failure runs the same final step, so any ads that did
     * load are still used.
     */
    private void loadAdMobNativeAds(){

        adItems.clear();

        AdLoader.Builder builder = new AdLoader.Builder(MainActivity.this, Utils.getString(MainActivity.this, "admob_native"));

        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setReturnUrlsForImageAssets(true);
        optionsBuilder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT);
        NativeAdOptions nativeAdOptions = optionsBuilder.build();

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener(){
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd){
                // Add the ad to the ad list
                adItems.add(unifiedNativeAd);
                if(!nativeAdLoader.isLoading()){
                    // Runs on the UI thread, which the shown list belongs to; injectAds is told
                    // to redraw it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getItems returns the adapter's own list, which injectAds changes in
                            // place before showStations builds a new adapter over it.
                            ArrayList<Object> mstations = stationAdapter.getItems();

                            injectAds(mstations, true);
                        }
                    });
                }
            }

        });

        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode){
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.");
                if(!nativeAdLoader.isLoading()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<Object> mstations = stationAdapter.getItems();

                            injectAds(mstations, true);
                        }
                    });
                }
            }
        };

        builder.withAdListener(adListener);

        builder.withNativeAdOptions(nativeAdOptions);

        nativeAdLoader = builder.build();

        int numAds = Utils.getInt(MainActivity.this, "num_of_native_ad");
        nativeAdLoader.loadAds(new AdRequest.Builder().build(), numAds);

    }

    /**
     * Loads one FAN native ad and, on success, adds that same object "num_of_native_ad" times, so
     * one ad fills every ad slot. With ad_type 2 an error falls back to AdMob native ads.
     */
    private void loadFanNativeAds(){

        adItems.clear();

        // Instantiate a NativeAd object.
        final NativeAd nativeAd = new NativeAd(this, Utils.getString(MainActivity.this, "fan_native"));

        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("FBAudienceNetwork", "Native ad failed to load: " + adError.getErrorMessage());

                if(Utils.getInt(MainActivity.this, "ad_type")==2){
                    loadAdMobNativeAds();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the one requested here.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Native ad is loaded and ready to be displayed

                int numAds = Utils.getInt(MainActivity.this, "num_of_native_ad");

                for (int i=0; i<numAds; i++) {
                    adItems.add(nativeAd);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Object> mstations = stationAdapter.getItems();

                        injectAds(mstations, true);
                    }
                });
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("FBAudienceNetwork", "Native ad finished downloading all assets.");
            }
        };

        // Request an ad
        NativeAd.NativeLoadAdConfig config = nativeAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build();

        nativeAd.loadAd(config);
    }

    /**
     * ad_type 0 loads AdMob native ads; any other value loads FAN.
     */
    private void loadNativeAds(){

        int adType = Utils.getInt(MainActivity.this, "ad_type");

        if(adType==0){
            loadAdMobNativeAds();
        }
        else{
            loadFanNativeAds();
        }
    }

    /**
     * The parameter is the list StationLoadTask returned, the same one now held by the master
     * field. A non-empty list shows stations, loads the banner and starts native ads 10,000 ms
     * later. An empty one shows a server error when the network is up and a no-network message
     * otherwise.
     */
    private void onStationsLoaded(ArrayList<Object> stations){

        hideProgress();

        // assign filter
        filterMode = 0;

        showStations(stations);

        if(stations.size()>0){

            hideMessage();

            // load banner ad
            loadBanner();

            // Created on the UI thread, so the delayed native ad load also runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // initialize native ads
                    loadNativeAds();
                }
            }, 10000);
        }
        else{
            if(Utils.isNetworkAvailable(MyApplication.getAppContext())){
                showMessage(getString(R.string.server_error));
            }
            else{
                showMessage(getString(R.string.no_network_connection_message));
                showToast(getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Plays a station or recording on the shared player. A recording is refused while a recording
     * runs, and a network station needs a connection. Name, url and logo are saved to preferences,
     * which onCreate reads back for the title. Any exception ends in a generic error toast.
     */
    private void playStation(final Station station){

        try{
            if(Utils.getBoolean(MainActivity.this, "record_is_running") && station.type==2){
                showToast(getString(R.string.finish_recording_before_play_radio), Toast.LENGTH_SHORT);
            }
            else {
                if(station.type != 2 && !Utils.isNetworkAvailable(MyApplication.getAppContext())){
                    showToast(getString(R.string.no_network_connection_message), Toast.LENGTH_SHORT);

                    return;
                }

                titleText.setText(station.name);

                Utils.putString(MyApplication.getAppContext(), "station_name", station.name);
                Utils.putString(MyApplication.getAppContext(), "station_url", station.url);
                Utils.putString(MyApplication.getAppContext(), "station_logo", station.logo);

                // Redraws the rows after the current station values are saved.
                stationAdapter.notifyDataSetChanged();

                String radioURI = station.url;

                // For a recording the url holds a file path, which the progressive source plays
                // like a stream.
                Uri uri = Uri.parse(radioURI);

                DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                        Util.getUserAgent(this, "player.radiogalaxy"));

                // HTTP
                ProgressiveMediaSource httpMediaSource =
                        new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);

                // HLS
                HlsMediaSource hlsMediaSource =
                        new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);

                // Makes sure the static player exists before the listener swap and prepare below.
                getPlayer();

                // The previous play's listener is removed first, so the player keeps one listener.
                player.removeListener(playerListener);
                playerListener = new Player.EventListener() {

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                        // Buffering shows the spinner. Only playWhenReady while ready counts as
                        // playing and starts the notification service; every other combination
                        // shows the play icon.
                        if(playbackState == Player.STATE_BUFFERING){

                            showProgress();
                        }
                        else if(playWhenReady && playbackState == Player.STATE_READY){

                            hideProgress();

                            updatePlayButton(true);

                            startNotificationService();

                            return;
                        }
                        else{
                            hideProgress();
                        }

                        updatePlayButton(false);
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }

                    @Override
                    public void onSeekProcessed() {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        hideProgress();

                        updatePlayButton(false);

                        if(!Utils.isNetworkAvailable(MyApplication.getAppContext())){
                            showToast(getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
                        }
                        else{
                            showToast(getString(R.string.radio_offline_message), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    }
                };
                player.addListener(playerListener);

                // Both sources are built but only one is used: any url containing ".m3u8", such as
                // ".../live/index.m3u8?token=1", goes to HLS and everything else to the
                // progressive source.
                if(radioURI.contains(".m3u8")){
                    player.prepare(hlsMediaSource);
                }
                else {
                    player.prepare(httpMediaSource);
                }

                // start player
                player.setPlayWhenReady(true);
            }
        }
        catch (Exception ex){
            showToast(getString(R.string.unknown_error_message), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Rebuilds the layout manager and adapter on every call and wires click handlers that index
     * into this stations list, so the positions they get match the list shown. Exceptions during
     * setup are swallowed.
     */
    private void showStations(final ArrayList<Object> stations){

        try {
            clearItemDecorations();
            if (gridMode == 0){
                final GridLayoutManager lm = new GridLayoutManager(this, 4);

                lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // ads take a wider span than stations
                        if (position == -1) {
                            return 1;
                        } else if (stations.get(position) instanceof UnifiedNativeAd ||
                                stations.get(position) instanceof NativeAd) {
                            // An ad takes 3 of the 4 columns and a station 1.
                            return 3;
                        } else {
                            return 1;
                        }
                    }
                });

                // Spacing 20 over 4 columns; clearItemDecorations above keeps this the only
                // decoration.
                recyclerView.addItemDecoration(new SpacingItemDecoration(20, 4));

                recyclerView.setLayoutManager(lm);
                stationAdapter = new StationAdapter(this, stations, gridMode, nightMode);
            }
                else{
                LinearLayoutManager lm = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(lm);

                stationAdapter = new StationAdapter(this, stations, gridMode, nightMode);
            }

            recyclerView.setAdapter(stationAdapter);
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                    // Position -1 means the row was no longer bound when clicked.
                    if (position == -1) {
                        return;
                    }

                    try {
                        Object item = stations.get(position);

                        if (item instanceof Station) {
                            final Station station = (Station) item;

                            // open the store page for app entries
                            if (station.type == 1) {
                                try {
                                    Uri uri = Uri.parse("market://details?id=" + station.url);
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + station.url)));
                                }
                            } else {
                                // check for radio ads
                                if (Utils.getIntOrDefault(MyApplication.getAppContext(), "radio_click_enable", 0) == 0) {
                                    // A "radio_click_enable" value of 0, the default, plays at
                                    // once; any other value counts the tap toward an interstitial
                                    // first.
                                    playStation(station);
                                } else {
                                    runActionWithAd(4, station);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // error
                    }
                }
            });

            // A long press on a type 0 station asks to toggle its favourite state. The event
            // counts as handled for any row without an exception, ads included.
            ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {

                    if (position == -1) {
                        return false;
                    }

                    boolean result = false;

                    try {
                        Object item = stations.get(position);

                        if (item instanceof Station && ((Station)item).type == 0) {

                            final Station station = (Station)item;
                            confirmFavouriteToggle(station);
                        }

                        result = true;
                    } catch (Exception ex) {}

                    return result;
                }
            });
        }
        catch(Exception ex){}
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Sets up the screen in order: call listener, phone permission, ads SDK, views and handlers,
     * player, interstitial and banner ads, and last the station download. The download goes last
     * because its onPreExecute disables controls found earlier here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager!=null && phoneStateListener!=null) {
            // Registered here and removed through unregisterPhoneListener, or here when an earlier
            // screen left its listener registered while playing.
            if(registeredPhoneListener!=null) {
                telephonyManager.listen(registeredPhoneListener, PhoneStateListener.LISTEN_NONE);
            }
            // Remembered statically so the next instance of this screen can unregister it.
            registeredPhoneListener = phoneStateListener;
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult with code 101.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
        }

        // initialize audience network
         AudienceNetworkAds.initialize(MainActivity.this);

        // flag
        resumedOnce = false;

        // custom fast recycler view
        recyclerView = findViewById(R.id.recycler_view);

        // just for optimization
        recyclerView.setHasFixedSize(true);

        titleText = findViewById(R.id.txt_title);
        titleText.setSelected(true);

        // The title shows the last played station from preferences, or the app name when none was
        // saved.
        String message = Utils.getString(MyApplication.getAppContext(), "station_name");

        if(message!=null){
            titleText.setText(message);
        }
        else {
            titleText.setText(getString(R.string.app_name));
        }

        favouriteIcon = findViewById(R.id.img_favourite);
        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FavouritesLoadTask().execute();
            }
        });

        progressBar = findViewById(R.id.prg_loading);
        messageText = findViewById(R.id.txt_message);

        // search layout
        searchLayout = findViewById(R.id.layout_search);
        titleLayout = findViewById(R.id.layout_title);

        searchEdit = findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs only once an adapter exists and stations are loaded. The filter is a
                // case-insensitive substring match on names over the master list; only Station
                // objects are copied, so results hold no ads. An empty query shows the master list
                // itself.
                if(stationAdapter!=null && stations.size()>0) {

                    ArrayList<Object> filteredStationList;
                    String filterString = (searchEdit.getText().toString().trim().toLowerCase());

                    if (filterString.equals("")) {
                        // assign filter
                        filterMode = 0;

                        filteredStationList = stations;
                    } else {
                        filteredStationList = new ArrayList<>();

                        Iterator<Object> iterator = stations.iterator();

                        while (iterator.hasNext()) {

                            Object item = iterator.next();

                            if (item instanceof Station) {
                                String label = ((Station)item).name.toLowerCase();

                                if (label.contains(filterString)) {
                                    filteredStationList.add(item);
                                }
                            }
                        }

                        // assign filter
                        filterMode = 0;
                    }

                    showStations(filteredStationList);
                }
            }
        });

        modeLayout = findViewById(R.id.layout_mode);
        modeIcon = findViewById(R.id.img_mode);
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode changes need a drawn list because applyAction redraws from the adapter.
                if(stationAdapter==null || stations.size()==0){
                    return;
                }

                runActionWithAd(1, null);
            }
        });

        privacyLayout = findViewById(R.id.layout_privacy);
        privacyIcon = findViewById(R.id.img_privacy);
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(stationAdapter==null || stations.size()==0){
                return;
            }

            runActionWithAd(2, null);
            }
        });

        closeIcon = findViewById(R.id.img_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing search restores the header icons, hides the keyboard and returns to the
                // full list, with the count from countStations so inserted ads are not counted.
                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                clockIcon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                favouriteIcon.setVisibility(View.VISIBLE);
                categoryIcon.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                titleText.setText("All (" + countStations() + " stations)");

                // assign filter
                filterMode = 0;

                showStations(stations);
            }
        });

        // timer
        clockIcon = findViewById(R.id.img_clock);
        updateTimerIcon();

        clockIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSleepTimerDialog();
            }
        });

        // record
        recordLayout = findViewById(R.id.layout_record);
        recordIcon = findViewById(R.id.img_record);
        updateRecordIcon(Utils.getBoolean(MainActivity.this, "record_is_running"));
        recordLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The tag holds the drawable id set by updateRecordIcon: white means idle, so
               // start; anything else means a recording runs, so stop.
               int tag = (int)recordIcon.getTag();
               if(tag==R.drawable.ic_record_white){
                   // recorder
                   // only record when player is running
                   if (player == null
                           || !player.getPlayWhenReady()
                           || player.getPlaybackState() != Player.STATE_READY) {
                       showToast(getString(R.string.main_activity_before_start_recording_toast), Toast.LENGTH_SHORT);
                   } else {
                       // On Android 6.0 and later permissions are checked first, and the name
                       // dialog opens only once both are granted.
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                           requestRecordPermissions();
                       } else {
                           showRecordNameDialog();
                       }
                   }
               }
               else{
                   updateRecordIcon(false);
                   stopRecording();
               }
           }
       });

        //  category
        categoryIcon = findViewById(R.id.img_category);
        categoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryMenu(v);
            }
        });

        // Leaves the favourites view: restores the header icons and shows the full master list.
        backIcon = findViewById(R.id.img_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                titleText.setText("All (" + countStations() + " stations)");
                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                clockIcon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                favouriteIcon.setVisibility(View.VISIBLE);
                categoryIcon.setVisibility(View.VISIBLE);

                // assign filter
                filterMode = 0;

                showStations(stations);
            }
        });

        searchIcon = findViewById(R.id.img_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                searchEdit.requestFocus();

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // play-pause toggle button
        playPauseButton = findViewById(R.id.btn_play_pause);

        // create the player if needed
        getPlayer();

        // The static player may still be playing from an earlier instance of this screen, so the
        // button starts from its real state.
        if(player.getPlayWhenReady() &&
                (player.getPlaybackState() == Player.STATE_READY)) {
            updatePlayButton(true);
        }
        else{
            updatePlayButton(false);
        }

        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // is not initialized...
                if(player == null) {
                    return;
                }

                // is running...
                if(player.getPlayWhenReady() &&
                        (player.getPlaybackState() == Player.STATE_READY)){

                    // ask before stopping the radio while recording
                    if(Utils.getBoolean(MainActivity.this, "record_is_running")){
                        confirmStopRecording();

                        return;
                    }
                    else{
                        player.setPlayWhenReady(false);
                    }

                    // change button state
                    updatePlayButton(false);
                }
                else if((player.getPlaybackState() == Player.STATE_READY)){
                    // start player
                    player.setPlayWhenReady(true);

                    // change button state
                    updatePlayButton(true);
                }
            }
        });

        // volume bar
        volumeBar = findViewById(R.id.sb_volume);
        // The bar's range and position mirror the music stream. Moving it sets that stream's
        // volume with flags 0, so no system volume panel appears; if the setup throws, the bar
        // stays unconnected.
        try {
            final AudioManager audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                     @Override
                                                     public void onStartTrackingTouch(SeekBar seekBar) {
                                                     }

                                                     @Override
                                                     public void onStopTrackingTouch(SeekBar seekBar) {
                                                     }

                                                     @Override
                                                     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                         try {
                                                             audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                                                         } catch (Exception ex) {
                                                         }
                                                     }
                                                 }
            );

        } catch (Exception ex) { }

        // rate & share
        rateLayout = findViewById(R.id.layout_rate);
        // The menu titles double as the keys compared below, so the two sets of strings must stay
        // equal.
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu menu = new PopupMenu(MainActivity.this, v);

                menu.getMenu().add("Rate & Review");
                menu.getMenu().add("Contact Us");
                menu.getMenu().add("Share");

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item){

                        String action = item.getTitle().toString();

                          if(action.equals("Rate & Review")){
                            try {
                                Uri uri = Uri.parse("market://details?id=" + MyApplication.getAppContext().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                startActivity(goToMarket);
                            }
                            catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + MyApplication.getAppContext().getPackageName())));
                            }
                          }
                          else if(action.equals("Share")){

                              Intent intent = new Intent(Intent.ACTION_SEND);
                              intent.setType("text/plain");
                              intent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getString(R.string.app_name) + " - Simple, Easy, Beautiful");
                              intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + MyApplication.getAppContext().getPackageName());
                              startActivity(Intent.createChooser(intent, "Share this App via"));
                          }
                          else if(action.equals("Contact Us")){
                              // The feedback email is addressed to this address.
                              sendFeedbackEmail("contact@radio.example");
                          }

                        return true;
                    }
                });

                menu.show();
            }
        });

        // extras
        adHintLayout = findViewById(R.id.layout_ad_hint);
        adHintText = findViewById(R.id.txt_5);

        // Interstitial Ads Initialize
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(Utils.getString(MainActivity.this, "admob_interstitial"));

        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialReady = true;
            }
        });

        fanInterstitialAd = new InterstitialAd(this, Utils.getString(MainActivity.this, "fan_interstitial"));

        loadInterstitial();

        // Banner Ads Initialize
        // find the right ad view container
        int bannerPosition = Utils.getInt(MainActivity.this, "banner_position");

        // for random position
        if(bannerPosition==4){
            bannerPosition = new Random().nextInt(4);
        }

        int adViewContainerId = 0;

        if(bannerPosition==0){
            adViewContainerId = R.id.ad_view_container_top;
        }
        else if(bannerPosition==1){
            adViewContainerId = R.id.ad_view_container_under_top;
        }
        else if(bannerPosition==2){
            adViewContainerId = R.id.ad_view_container_upper_bottom;
        }
        else{
            adViewContainerId = R.id.ad_view_container_bottom;
        }

        adContainer = findViewById(adViewContainerId);

        // ADMOB AD_VIEW
        adMobBanner = new com.google.android.gms.ads.AdView(this);
        adMobBanner.setAdUnitId(Utils.getString(MainActivity.this, "admob_banner"));
        adMobBanner.setVisibility(View.GONE);

        com.google.android.gms.ads.AdSize adSize = getAdSize();
        adMobBanner.setAdSize(adSize);

        adContainer.addView(adMobBanner);

        // FACEBOOK AUDIENCE NETWORK
        fanBannerAd = new AdView(this, Utils.getString(MainActivity.this, "fan_banner"), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(fanBannerAd);
        fanBannerAd.setVisibility(View.GONE);

        // finally, load all stations
        new StationLoadTask().execute();
    }

    /**
     * Lets other code switch the static sleep timer flag.
     */
    public static void setSleepTimerActive(boolean b) {
        sleepTimerActive = b;
    }

    /**
     * Clears the lists, destroys the ads, releases the adapter and detaches this screen's player
     * listener. When the player is not playing it is released and the notification, countdown and
     * call listener are stopped as well. While playing they are all left running, so audio
     * continues and the next onCreate replaces the call listener. Exceptions in that teardown are
     * swallowed.
     */
    @Override
    public void onDestroy() {
        // mark as not resumed
        activityResumed = false;

        // clear all list
        if(stations!=null){
            stations.clear();
        }
        if(adItems!=null){
            adItems.clear();
        }
        if(categories!=null) {
            categories.clear();
        }

        // admob
        if(adMobBanner!=null) {
            adMobBanner.destroy();
        }

        // fan
        if(fanBannerAd!=null){
            fanBannerAd.destroy();
        }

        if(fanInterstitialAd!=null){
            fanInterstitialAd.destroy();
        }

        if(stationAdapter!=null){
            stationAdapter.release();
        }

        // A player kept playing must not call back into this destroyed activity.
        if(player!=null){
            player.removeListener(playerListener);
        }

        if(player==null || !player.getPlayWhenReady() || (player.getPlaybackState() != Player.STATE_READY)){

            try {
                // destroy everything
                releasePlayer();
                stopNotificationService();
                stopCountDown();
                unregisterPhoneListener();
            }
            catch(Exception ex){

            }
        }

        super.onDestroy();
    }

    /**
     * Unregisters this instance's call listener by passing LISTEN_NONE.
     */
    public void unregisterPhoneListener(){
        TelephonyManager telephonyManager = (TelephonyManager) MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager!=null && phoneStateListener!=null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Unregisters the two receivers that onResume registered; Android pairs every onPause with an
     * earlier onResume, so both are registered here. The AdMob banner is paused until onResume.
     */
    @Override
    public void onPause() {
        unregisterReceiver(countdownReceiver);
        unregisterReceiver(recordCountdownReceiver);

        // pause for admob
        adMobBanner.pause();

        super.onPause();
    }

    /**
     * Handles three request codes: 100 for recording with storage and microphone, 101 for phone
     * state, 102 for storage to list recordings. A denial that can still be explained shows a
     * snackbar that asks again. A denial with no rationale shows one that opens the app's
     * settings, except for 101, which then shows nothing. Empty results, from an interrupted
     * request, change nothing.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Snackbar snackbar;
        View.OnClickListener listener;
        String actionTitle;

        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0) {
                    // Indices follow the request array: storage at 0, microphone at 1.
                    boolean recordGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean storageGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (recordGranted && storageGranted) {
                        showRecordNameDialog();

                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {

                            snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.main_activity_snackbar_message_1), Snackbar.LENGTH_LONG);

                            actionTitle = getString(R.string.snackbar_action_enable);

                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 100);
                                }
                            };
                        } else {
                            snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.main_activity_snackbar_message_2), Snackbar.LENGTH_LONG);
                            actionTitle = getString(R.string.snackbar_action_setting);
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            };
                        }
                        snackbar.setAction(actionTitle, listener);
                        snackbar.show();
                    }
                }
                break;
            }
            case 101: {
                if (grantResults.length > 0) {
                    boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (!granted) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {

                            snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.main_activity_snackbar_message_3), Snackbar.LENGTH_LONG);

                            actionTitle = getString(R.string.snackbar_action_enable);

                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
                                }
                            };

                            snackbar.setAction(actionTitle, listener);
                            snackbar.show();
                        }
                    }
                }
                break;
            }
            case 102: {
                if (grantResults.length > 0) {
                    boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (granted) {
                        new CategoryLoadTask("- Records").execute();
                    }
                    else{
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.main_activity_snackbar_message_4), Snackbar.LENGTH_LONG);

                            actionTitle = getString(R.string.snackbar_action_enable);

                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                                }
                            };
                        } else {
                            snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.main_activity_snackbar_message_5), Snackbar.LENGTH_LONG);
                            actionTitle = getString(R.string.snackbar_action_setting);
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            };
                        }

                        snackbar.setAction(actionTitle, listener);
                        snackbar.show();
                    }
                }
                break;
            }
        }

    }

    /**
     * Registers the countdown and record receivers until onPause, resumes the banner and, from the
     * second resume on, reloads any missing ads. With AdMob the banner reloads when it is neither
     * loading nor visible, and native ads when none are held and none are loading. With FAN the
     * banner reloads when hidden, and native ads when none are held.
     */
    @Override
    public void onResume() {
        // mark as resumed
        activityResumed = true;

        // update timer icon
        updateTimerIcon();

        registerReceiver(countdownReceiver, new IntentFilter("com.lorvitec.radio.morocco.stream.countdown_br"));
        registerReceiver(recordCountdownReceiver, new IntentFilter("com.lorvitec.radio.morocco.stream.record_countdown_br"));

        // resume for admob
        adMobBanner.resume();

        if(stationAdapter!=null && resumedOnce) {

            int adType = Utils.getInt(MainActivity.this, "ad_type");

            if (adType == 0) {
                if (!adMobBanner.isLoading() && adMobBanner.getVisibility() != View.VISIBLE) {
                    loadAdMobBanner();
                }
                if (adItems.size() == 0) {
                    if(nativeAdLoader==null || !nativeAdLoader.isLoading()) {
                        loadAdMobNativeAds();
                    }
                }
            } else {
                if (fanBannerAd.getVisibility() != View.VISIBLE) {
                    loadFanBanner();
                }
                if (adItems.size() == 0) {
                    loadFanNativeAds();
                }
            }
        }
        else{
            resumedOnce = true;
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // All about countdown
    public void startCountDownService(int minutes){
        Intent startCountdown = new Intent(this, CountDownService.class);
        startCountdown.putExtra("countdown_minutes", minutes);
        startService(startCountdown);
    }

    /**
     * Sends the start action to the notification service; it is called on every change into
     * playing.
     */
    public void startNotificationService(){
        Intent startNotification = new Intent(this, NotificationService.class);
        startNotification.setAction("com.lorvitec.radio.morocco.stream.action.startforeground");
        startService(startNotification);
    }

    /**
     * Stops the countdown service and clears all timer state, including the saved minutes, so the
     * next dialog opens switched off.
     */
    public void stopCountDown(){
        Intent stopTimer = new Intent(this, CountDownService.class);
        stopService(stopTimer);

        setSleepTimerActive(false);
        sleepPending = false;
        sleepMinutes = 0;

        Utils.putInt(MyApplication.getAppContext(), "countdown_remaining", 0);
    }

    /**
     * Stopping is sent as an action through startService; stopService is not used for this service
     * here.
     */
    public void stopNotificationService(){
        Intent stopNotification = new Intent(this, NotificationService.class);
        stopNotification.setAction("com.lorvitec.radio.morocco.stream.action.stopforeground");
        startService(stopNotification);
    }

    /**
     * Shows the remaining sleep time in the open dialog, or ends the timer when the service
     * reports it finished. The remaining time arrives in milliseconds and is floored to whole
     * minutes: 7,530,000 ms gives 125 minutes, shown as "02:05'". timerText stays null until the
     * dialog is first opened, so updates before then are skipped.
     */
    private BroadcastReceiver countdownReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent!=null && intent.getExtras()!=null){
                long remaining = intent.getLongExtra("countdown_remaining", 0);
                boolean finished = intent.getBooleanExtra("countdown_finished", false);

                if(finished == true){
                    setSleepTimerActive(false);

                    sleepPending = false;
                    sleepMinutes = 0;

                    stopCountDown();

                    // The play button shows the play icon once the timer finishes.
                    updatePlayButton(false);

                    updateTimerIcon();
                }
                else{
                    if(timerText != null) {
                        int time = (int) (remaining / 1000 / 60);
                        String minstr = "";
                        if (time < 10) {
                            minstr = "00:0" + time + "'";
                        } else if (time >= 10 && time < 60) {
                            minstr = "00:" + time + "'";
                        } else {
                            int hour = time / 60;
                            int minutes = time % 60;

                            if (minutes < 10) {
                                minstr = "0" + hour + ":0" + minutes + "'";
                            } else {
                                minstr = "0" + hour + ":" + minutes + "'";
                            }
                        }

                        timerText.setText(minstr);
                    }
                }
            }
        }
    };

    /**
     * Creates the static player on first use, built on the application context so the shared
     * instance does not hold on to this screen.
     */
    public ExoPlayer getPlayer() {

        if(player==null) {
            player = new SimpleExoPlayer.Builder(getApplicationContext()).build();
        }

        return player;
    }
}
