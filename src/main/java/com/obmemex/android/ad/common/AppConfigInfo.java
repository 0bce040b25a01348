package com.obmemex.android.ad.common;

/**
 * Ad URLs to load, each in the current ad language ("en" or "zh").
 */
public class AppConfigInfo {

    public static String getAdBannerURL() {
        return withLanguage(AppConstants.API_AD_BANNER);
    }

    public static String getAdSplashURL() {
        return withLanguage(AppConstants.API_AD_SPLASH);
    }

    private static String withLanguage(String url) {
        if (url == null)
            return null;
        return url + "&lang=" + (UserSettings.isEng() ? "en" : "zh");
    }
}
