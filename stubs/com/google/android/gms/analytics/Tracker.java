/*
 * Stand-in for the Google Analytics Tracker, which no registry here serves: each hit that it is
 * sent is written to the log (tag "Analytics") with the current screen name; nothing leaves the
 * device.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** No advertising id is collected by this stand-in. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " screen=" + screenName + " " + hit);
    }
}
