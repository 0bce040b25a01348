package com.obmemex.nmal.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The library's own preferences. init must run before any other call.
 */
public class PreferenceHelper {

    private static final String PREF_GENERATED_UID = "generatedUID";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(PreferenceHelper.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * A key that was never stored reads as false.
     */
    public static boolean getPreferenceBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * A random id made on the first call and kept for the life of the install.
     */
    public static synchronized String getGenerateUID() {
        String uid = preferences.getString(PREF_GENERATED_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString(PREF_GENERATED_UID, uid).apply();
        }
        return uid;
    }
}
