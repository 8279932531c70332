package com.lorvitec.radio.morocco.stream;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no activity at hand, such as background tasks
 * and services.
 */
public class MyApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
