/*
 * Holds process-wide setup for the library. init stores the Android context and device id,
 * initializes the language and preference helpers and the model singletons, then resolves and
 * caches a user agent string. getUserAgent throws until context is set, so init must run first.
 * After that, every caller shares the static fields.
 */
package com.obmemex.nmal;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obmemex.nmal.model.EPGData;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.LiveChannel;
import com.obmemex.nmal.model.LiveDetail;
import com.obmemex.nmal.model.OnDemand;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.util.LanguageHelper;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nowid.ErrorCallback;
import com.obmemex.nowid.NowIDLoginStatus;

public class Nmal {

    public static Context context;
    public static String deviceId = "";
    public static String webViewUserAgent;

    public static void init(Context mContext, String deviceid) {
        context = mContext;
        deviceId = deviceid;

        LanguageHelper.init(context);
        PreferenceHelper.init(context);
        LiveChannel.initInstance();
        EPGData.initInstance();
        OnDemand.initInstance();
        VOD.initInstance();
        LiveCatalog.initInstance();
        LiveDetail.initInstance();

        // Called for its side effect of filling webViewUserAgent, so later calls return the cached
        // value.
        getUserAgent();
    }

    public static String getUserAgent() {
        if (context == null)
            throw new IllegalStateException("initNmal not yet called.");

        // Once the agent is cached, it is returned without reading login data again.
        if (webViewUserAgent != null)
            return webViewUserAgent;
        // The callback is empty, so the stored agent is read as soon as restoreData returns,
        // without waiting for that callback.
        NowIDLoginStatus.getInstance().restoreData(new ErrorCallback() {
            @Override
            public void operationComplete(Throwable throwable) {

            }
        });
        // A stored non-empty agent wins; a null or empty one falls back to the default agent of a
        // WebView.
        if (TextUtils.isEmpty(NowIDLoginStatus.getInstance().getUserAgent()))
            webViewUserAgent = getWebViewUserAgent();
        else
            webViewUserAgent = NowIDLoginStatus.getInstance().getUserAgent();
        return webViewUserAgent;
    }

    public static String getWebViewUserAgent() {
        // Builds a new WebView on each call; through getUserAgent this happens at most once,
        // because of the cache.
        return new WebView(context).getSettings().getUserAgentString();
    }

    /**
     * Get device id
     */
    public static String getDeviceId() {
        // This is the empty string until init supplies a value.
        return deviceId;
    }
}
