package com.obmemex.nmal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class Utils {

    /**
     * Returns 1 when the active network is Wi-Fi or another link that is not mobile data, and 0
     * on mobile data or with no network.
     */
    public static int checkNetworkConnectivity(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected() || info.getType() == ConnectivityManager.TYPE_MOBILE)
            return 0;
        return 1;
    }

    /**
     * Type name of the active network, e.g. "WIFI" or "MOBILE"; "" with no network.
     */
    public static String getNetworkConectivity(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected())
            return "";
        return info.getTypeName();
    }

    /**
     * The "sessionid" query parameter of a streaming URL; null when the URL is null or has none.
     */
    public static String extractSessionFromStreamingUrl(String url) {
        if (url == null)
            return null;
        return Uri.parse(url).getQueryParameter("sessionid");
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
