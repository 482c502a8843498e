package com.quatetro.timelapsecamera;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object; every screen takes its analytics Tracker from here.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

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
