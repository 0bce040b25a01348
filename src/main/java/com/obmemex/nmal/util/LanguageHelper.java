package com.obmemex.nmal.util;

import android.content.Context;

import java.util.Locale;

/**
 * Language of the library's texts. getInstance returns null until init has run.
 */
public class LanguageHelper {

    private static LanguageHelper instance;

    private Context context;

    private LanguageHelper(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new LanguageHelper(context);
    }

    public static LanguageHelper getInstance() {
        return instance;
    }

    /**
     * Locale code of the current language, e.g. "en_US" or "zh_HK". It follows the default
     * locale, which the app switches when the user changes the language.
     */
    public static String getCurrentLanguage() {
        return Locale.getDefault().toString();
    }

    /**
     * Looks the key up by name among the app's string resources, as UserSettings does. A key with
     * no such string is returned as it is. init must have run.
     */
    public static String getLocalizedString(String key) {
        Context context = instance.context;
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0)
            return key;
        return context.getString(id);
    }
}
