/*
 * Process-wide holder that sends Google Analytics screen-view hits. initInstance must run before
 * getIntance, which otherwise returns null; later initInstance calls keep the first context. Each
 * report builds a tracker from the XML config, sets the screen name and sends one screen view. Two
 * helpers send fixed names for activity start and login.
 */
package com.obmemex.nowtvapp.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obmemex.nowtvapp.R;

public class GAReporter {
	private static final String TAG = "GAReporter";
	private static GAReporter instance;
	Context mContext;
	private GAReporter(Context context) {
		mContext = context;
		Log.d(TAG, "initInstance()");
	}
	
	public static void initInstance(Context context) {
		if (instance == null) {
			instance = new GAReporter(context);
		}
	}
	
	public static GAReporter getIntance() {
		return instance;
	}
	
	public void sendGAScreenReport(String name) {
		// Get tracker.
		Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.ga_global_tracker);
        // Set screen name.
        t.setScreenName(name);
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public void sendGAActivityStart() {
		sendGAScreenReport("activityStart");
	}
	
	public void sendGANowIDLogin() {
		sendGAScreenReport("nowIDlogin");
	}
}
