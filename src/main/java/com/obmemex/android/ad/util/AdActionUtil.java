package com.obmemex.android.ad.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.obmemex.android.ad.model.AdContent;

import java.net.HttpURLConnection;

/**
 * Actions of an ad, also used by the app's own promotions: dial a number, open a store page, a
 * web page or a video. Each returns false when nothing could handle it.
 */
public class AdActionUtil {

    private static final String TAG = "AdActionUtil";

    public static boolean click(Context context, AdContent adContent) {
        return adContent != null && click(context, adContent.getDestination());
    }

    /**
     * Opens a destination by its scheme: tel: dials, market: opens the store, http(s) opens the
     * browser. Any other destination is not handled.
     */
    public static boolean click(Context context, String url) {
        if (url == null || url.length() == 0)
            return false;
        if (url.startsWith("tel:"))
            return clickToCall(context, url.substring("tel:".length()));
        if (url.startsWith("market:"))
            return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        if (url.startsWith("http://") || url.startsWith("https://"))
            return clickToURL(context, url);
        return false;
    }

    public static boolean clickToCall(Context context, String phoneNumber) {
        return start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * @param appId the package name of the app to show in the store
     */
    public static boolean clickToStore(Context context, String appId) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
    }

    public static boolean clickToURL(Context context, String url) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean clickToVideo(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        return start(context, intent);
    }

    /**
     * Tells the ad server the ad has been shown, on a thread of its own. Does nothing for a null
     * ad or an ad without an impression URL.
     */
    public static void performImpressionTag(AdContent adContent) {
        if (adContent == null || adContent.getImpression() == null || adContent.getImpression().length() == 0)
            return;
        final String url = adContent.getImpression();
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = AdContentManager.open(url);
                    Logger.d(TAG, "impression " + url + " -> " + conn.getResponseCode());
                } catch (Exception e) {
                    Log.e(TAG, "performImpressionTag: " + e);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }.start();
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent);
            return false;
        }
    }
}
