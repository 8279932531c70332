/*
 * Static helpers for screens and services: a blocking text download, typed reads and writes of the
 * default shared preferences, and a connectivity check. A read returns a fixed default when its
 * key is unset. Writes use apply, so the next read sees the new value at once while the disk write
 * finishes in the background.
 */
package com.lorvitec.radio.morocco.stream;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download, preference and network helpers. Preferences live in the default shared preferences,
 * so every screen and service reads the same values.
 */
public class Utils {

    /**
     * Returns the body of a successful GET as UTF-8 text, or null on any failure.
     */
    public static String downloadText(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 15 seconds, so a stalled server ends in null instead of a hang. The
            // call blocks; on the main thread Android throws a network exception, which the catch
            // also turns into null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // Any status other than 200, e.g. 404 or 500, gives null without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
                // The bytes are collected first and decoded once, so a multi-byte character split
                // across two reads stays whole.
                return body.toString("UTF-8");
            } finally {
                // Runs on every path, including the early null return.
                connection.disconnect();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Null when unset. */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /** 0 when unset. */
    public static int getInt(Context context, String key) {
        // Delegates with 0 as the default; getIntOrDefault serves keys where unset should mean
        // something else.
        return getIntOrDefault(context, key, 0);
    }

    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /** False when unset. */
    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network that is still connecting
        // all give false.
        return info != null && info.isConnected();
    }
}
