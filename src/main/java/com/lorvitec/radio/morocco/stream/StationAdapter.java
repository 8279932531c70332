/*
 * Binds a mixed list in which Station objects become name-and-logo tiles and every other object
 * becomes an ad row. getItemViewType picks the kind for each position. onCreateViewHolder inflates
 * the layout for that kind and for grid or list mode, and applies the day or night colours.
 * onBindViewHolder fills station rows and queues the logo download on a two-thread pool; each
 * download posts its bitmap back to the main thread, where it is applied only if the row still
 * wants that logo. release shuts the pool down.
 */
package com.lorvitec.radio.morocco.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shows stations as grid tiles (gridMode 0) or list rows (gridMode 1), in day (nightMode 0) or night
 * colours. Native ad objects of either network in the same list get an ad row. Logos are downloaded
 * off the main thread.
 */
public class StationAdapter extends RecyclerView.Adapter<StationAdapter.ItemHolder> {

    private static final int TYPE_STATION = 0;
    private static final int TYPE_AD = 1;

    private final Context context;
    /**
     * The caller's list itself, not a copy; getStations and getItems both return it, so a change
     * made through either shows in the adapter once it is notified.
     */
    private final ArrayList<Object> items;
    private final int gridMode;
    private final int nightMode;
    /** Its idle threads end, since the list makes a new adapter on every redraw. */
    private final ThreadPoolExecutor logoLoader =
            new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    static class ItemHolder extends RecyclerView.ViewHolder {

        final TextView nameText;
        final ImageView logoImage;

        ItemHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_name);
            logoImage = view.findViewById(R.id.img_logo);
        }
    }

    public StationAdapter(Context context, ArrayList<Object> items, int gridMode, int nightMode) {
        this.context = context;
        this.items = items;
        this.gridMode = gridMode;
        this.nightMode = nightMode;
        // With core threads allowed to time out, both threads end after 10 seconds idle, while the
        // unbounded queue holds any extra downloads in order.
        logoLoader.allowCoreThreadTimeOut(true);
    }

    public ArrayList<Object> getStations() {
        return items;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    /** Stops loading logos; the adapter is not used after this. */
    public void release() {
        logoLoader.shutdownNow();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any object that is not a Station, such as an ad object, counts as an ad row.
        return items.get(position) instanceof Station ? TYPE_STATION : TYPE_AD;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_AD ? R.layout.item_ad
                : gridMode == 0 ? R.layout.item_station_grid : R.layout.item_station_list;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        view.setBackgroundColor(ContextCompat.getColor(context, nightMode == 0 ? R.color.day_background : R.color.night_background));
        ((TextView) view.findViewById(R.id.txt_name)).setTextColor(
                ContextCompat.getColor(context, nightMode == 0 ? R.color.day_text : R.color.night_text));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        // Ad rows stay as inflated; nothing is bound to them here.
        if (!(items.get(position) instanceof Station)) {
            return;
        }
        final Station station = (Station) items.get(position);
        holder.nameText.setText(station.name);
        holder.logoImage.setImageResource(R.drawable.ic_logo);
        // The tag records which logo the row wants now, and the finished download is checked
        // against it.
        holder.logoImage.setTag(station.logo);

        // A blank URL keeps the placeholder. After release the pool rejects new tasks, so no
        // download is queued.
        if (station.logo == null || station.logo.trim().isEmpty() || logoLoader.isShutdown()) {
            return;
        }
        logoLoader.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream input = new URL(station.logo).openStream()) {
                    final Bitmap logo = BitmapFactory.decodeStream(input);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // the row may show another station by now
                            if (logo != null && station.logo.equals(holder.logoImage.getTag())) {
                                holder.logoImage.setImageBitmap(logo);
                            }
                        }
                    });
                } catch (Exception ex) {
                    // the placeholder stays
                }
            }
        });
    }
}
