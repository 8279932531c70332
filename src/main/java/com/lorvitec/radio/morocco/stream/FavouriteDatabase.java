/*
 * Keeps favourite stations in SQLite through one shared helper. getInstance builds it once on the
 * application context, and open fetches the writable database. The read and write methods then use
 * that handle: addFavourite and removeFavourite change the rows of the favourite table,
 * setFavourite writes a url's flag in the station table, and getFavouriteUrls reads the favourite
 * table back.
 */
package com.lorvitec.radio.morocco.stream;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Favourites, stored twice: as rows of the favourite table and as the per-url flag of the station
 * table. Callers write both on every toggle, so they stay in step.
 */
public class FavouriteDatabase extends SQLiteOpenHelper {

    private static FavouriteDatabase instance;
    /**
     * Null until open runs; every query and write uses it, so open must come first.
     */
    private SQLiteDatabase db;

    private FavouriteDatabase(Context context) {
        super(context, "favourites.db", null, 1);
    }

    public static synchronized FavouriteDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new FavouriteDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favourite (url TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE station (url TEXT PRIMARY KEY, favourite INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public ArrayList<String> getFavouriteUrls() {
        ArrayList<String> urls = new ArrayList<>();
        // No order is given, so rows come back in whatever order SQLite returns; with no
        // favourites the list is empty.
        try (Cursor cursor = db.query("favourite", new String[]{"url"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        }
        return urls;
    }

    public void addFavourite(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        // Url is the primary key, so adding the same url twice still leaves one row.
        db.insertWithOnConflict("favourite", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFavourite(String url) {
        db.delete("favourite", "url = ?", new String[]{url});
    }

    public void setFavourite(String url, int status) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("favourite", status);
        // Replacing on the url key makes this an upsert: the first call inserts, and later calls
        // overwrite the flag, e.g. 1 then 0 leaves one row holding 0.
        db.insertWithOnConflict("station", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
