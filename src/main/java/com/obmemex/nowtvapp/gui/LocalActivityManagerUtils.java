/*
 * Static helpers that host activities inside a LocalActivityManager by string id.
 * startActivityForWindow builds an intent for the class, adds any extras and starts it with
 * CLEAR_TOP; restartActivityForWindow starts an existing entry again with its own intent. Each
 * returns the Window the manager produced, for the caller to embed.
 */
package com.obmemex.nowtvapp.gui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * Help to manage the activities in LocalActivityManager.
 */
public class LocalActivityManagerUtils {
    private LocalActivityManagerUtils() {
    }

    public static boolean isActivityExists(LocalActivityManager lam, String id) {
        return lam.getActivity(id) != null;
    }

    public static Window startActivityForWindow(Context context, LocalActivityManager lam, String id, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(context, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return lam.startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * The id must already be registered; if it is not, getActivity returns null and the getIntent
     * call fails.
     */
    public static Window restartActivityForWindow(LocalActivityManager lam, String id) {
        Activity activity = lam.getActivity(id);
        Intent intent = activity.getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return lam.startActivity(id, intent);
    }

    public static void removeAllActivities(LocalActivityManager lam) {
        lam.removeAllActivities();
    }
}
