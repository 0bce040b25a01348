package com.obmemex.android.ad.common;

/**
 * Ad server and ad slots of the app. The app sets its name and slot ids, then initUrls builds the
 * splash and banner ad URLs from them.
 */
public class AppConstants {

    public static final String AD_SERVER = "http://adserver.media-hub.example";

    private static String slotAppName;
    private static String splashAdSlotId;
    private static String bannerAdSlotId;

    /**
     * Null until initUrls has run; AppConfigInfo then returns null and no ad is loaded.
     */
    static String API_AD_SPLASH;
    static String API_AD_BANNER;

    public static void setSlotAppName(String appName) {
        slotAppName = appName;
    }

    public static void setSplashAdSlotId(String slotId) {
        splashAdSlotId = slotId;
    }

    public static void setBannerAdSlotId(String slotId) {
        bannerAdSlotId = slotId;
    }

    public static void initUrls() {
        API_AD_SPLASH = AD_SERVER + "/ad/getAd?app=" + slotAppName + "&slot=" + splashAdSlotId;
        API_AD_BANNER = AD_SERVER + "/ad/getAd?app=" + slotAppName + "&slot=" + bannerAdSlotId;
    }
}
