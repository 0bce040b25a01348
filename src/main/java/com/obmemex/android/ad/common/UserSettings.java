package com.obmemex.android.ad.common;

/**
 * Language of the ad library, "EN" or "TC", kept in step with the app's language setting. Ads are
 * asked for in this language.
 */
public class UserSettings {

    private static String language = "EN";

    public static synchronized void setLanguage(String lang) {
        language = lang;
    }

    public static synchronized boolean isEng() {
        return "EN".equalsIgnoreCase(language);
    }
}
