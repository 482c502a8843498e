package com.quatetro.timelapsecamera;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object; every screen takes its analytics Tracker from here.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;
    /** The process's handler for uncaught exceptions, as it was before any screen replaced it. */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public Thread.UncaughtExceptionHandler getDefaultHandler() {
        return defaultHandler;
    }

    /**
     * Makes the Tracker the first time and returns the same one after.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.app_name));
        }
        return mTracker;
    }
}
