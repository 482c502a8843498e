package com.quatetro.timelapsecamera;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object; every screen takes its analytics Tracker from here, and the screens
 * that stand as the default exception handler hand on to the process's own one through it.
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

    /**
     * Hands an exception that a screen's handler caught on to the process's own handler, which
     * ends the process.
     */
    public void handOnUncaughtException(Thread thread, Throwable ex) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Gives the default back to the process's own handler when a closing screen still holds it.
     */
    public void restoreDefaultHandler(Thread.UncaughtExceptionHandler screen) {
        if (Thread.getDefaultUncaughtExceptionHandler() == screen) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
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
