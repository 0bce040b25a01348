/*
 * Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, not served
 * here). It sends nothing to Google: each hit, with the current screen name, is logged and kept
 * in memory.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final int configResId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null)
            hit.put("&cd", screenName);
        hits.add(hit);
        Log.i(TAG, "tracker " + configResId + " hit: " + hit);
    }

    /**
     * Hits sent through this tracker, oldest first.
     */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
