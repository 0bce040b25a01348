/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics, not
 * served here). Hands out Tracker stand-ins.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * @param configResId the tracker's XML configuration; kept only to tell trackers apart
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
