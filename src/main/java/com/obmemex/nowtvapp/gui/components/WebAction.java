/*
 * Carries the settings a web view needs to open a page: a language code, a start URL, success and
 * cancel URLs, and a user agent. Language is reduced to "en" or "zh" both on write and on read.
 * The three-argument setStartUrl builds the start URL from a format string using the current
 * language, so setLanguage should be called first.
 */
package com.obmemex.nowtvapp.gui.components;

import android.util.Log;

/**
 * For webView use
 * to prepare start url
 *
 */
public class WebAction {
    public static final String LANG_EN = "en";
    public static final String LANG_ZH = "zh";

    private String language;
    private String startUrl;
    private String successUrl;
    private String cancelUrl;
    private String userAgent;

    public String getLanguage() {
        // A null or unrecognised stored value reads as "en".
        return (language != null && language.startsWith("zh"))? LANG_ZH : LANG_EN;
    }

    public String getStartUrl() {
        return startUrl;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setLanguage(String language) {
        // Null or any "en" prefix gives "en" and any "zh" prefix gives "zh"; other codes such as
        // "fr" leave the previous value unchanged.
        if (language == null || language.startsWith(LANG_EN))
            this.language = LANG_EN;
        else if (language.startsWith(LANG_ZH))
            this.language = LANG_ZH;
    }

    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }

    public void setStartUrl(String startUrlFmt, String msisdn, String token) {
        Log.i("Start Url", String.valueOf(startUrlFmt));
        // A null format leaves any earlier start URL in place.
        if (startUrlFmt == null) return;
        // Language is always the first argument, followed by msisdn and then token, but only while
        // neither is null; with msisdn "123" and a null token, "%s/login?m=%s" becomes
        // "en/login?m=123".
        if (msisdn == null)
            startUrl = String.format(startUrlFmt, getLanguage());
        else if (token == null)
            startUrl = String.format(startUrlFmt, getLanguage(), msisdn);
        else
            startUrl = String.format(startUrlFmt, getLanguage(), msisdn, token);
    }

    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
