/*
 * Moves the session cookie from HTTP response headers into the WebView cookie store, and reads or
 * clears that store. setCookieFromResponseHeaderFields picks out each Set-Cookie header holding
 * NOWSESSIONID and passes its value to NowIDLoginStatus. It then stores the whole header for two
 * domain forms through addSession. Every other method first gets the CookieSyncManager, creating
 * it from the Context if none exists yet, and calls sync() after its cookie call. Errors inside
 * the cookie-manager calls are logged, not thrown.
 */
package com.obmemex.gz.model;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obmemex.nowid.NowIDLoginStatus;

import java.util.List;
import java.util.Map;

public class CookieInfo {

    private static final String TAG = "CookieInfo";

    public static void setCookieFromResponseHeaderFields(Context context,
            Map<String, List<String>> responseHeaderFields) {

        if (responseHeaderFields == null) {
            return;
        }
        // A null map or a missing Set-Cookie entry ends the method before anything is stored.
        List<String> setCookieHeaderField = responseHeaderFields.get("Set-Cookie");
        if (setCookieHeaderField == null) {
            Log.w(TAG, "Have NO cookie to set");
            return;
        }
        int sz = setCookieHeaderField.size();

        for (int i = 0; i < sz; i++) {
            String cookie = setCookieHeaderField.get(i);
            int beginOfNowSession = cookie.indexOf("NOWSESSIONID=");
            if (beginOfNowSession < 0) {
                continue;
            }

            // The value ends at ';', or at the end of the header when it is the last attribute.
            int endOfNowSession = cookie.indexOf(';', beginOfNowSession);
            if (-1 == endOfNowSession) {
                endOfNowSession = cookie.length();
            }
            // Example: "NOWSESSIONID=abc123; Path=/" gives begin 0, end 19 and cookieBeginIdx 13,
            // so nowSession is "abc123".
            int cookieBeginIdx = beginOfNowSession + "NOWSESSIONID=".length();
            String nowSession = cookie.substring(cookieBeginIdx, endOfNowSession);
            NowIDLoginStatus.getInstance().setSecureCookie(nowSession);

            // The full header text, attributes included, is stored for both the dotted and the
            // bare domain form.
            addSession(context, ".mediaportal.example", cookie);
            addSession(context, "mediaportal.example", cookie);

        }

    }

    public static void addSession(Context context, String domain, String cookieStr) {

        Log.w(TAG, "addSession()");
        CookieSyncManager cookieSyncMngr;
        try {
            // CookieSyncManager.getInstance throws IllegalStateException until createInstance has
            // run, so on the first call the manager is created from context.
            cookieSyncMngr = CookieSyncManager.getInstance();
        } catch (IllegalStateException e) {
            cookieSyncMngr = CookieSyncManager.createInstance(context);
        }
        try {

            CookieManager cookieMngr = CookieManager.getInstance();

            cookieMngr.setCookie(domain, cookieStr);

            // sync() asks the manager to write pending cookie changes to storage.
            cookieSyncMngr.sync();
        } catch (Exception e) {
            Log.e(TAG, "addSession err", e);
        }
    }

    public static void removeCookies(Context context, String domain) {

        Log.w(TAG, "removeCookies for " + domain);
        CookieSyncManager cookieSyncMngr;
        try {
            cookieSyncMngr = CookieSyncManager.getInstance();
        } catch (IllegalStateException e) {
            cookieSyncMngr = CookieSyncManager.createInstance(context);
        }
        try {

            CookieManager cookieMngr = CookieManager.getInstance();
            cookieMngr.setAcceptCookie(true);

            // Sets a cookie named Set-Cookie with the value '' for domain. removeSessionCookie
            // then drops every session cookie in the store, not only those for this domain.
            cookieMngr.setCookie(domain, "Set-Cookie=''");
            cookieMngr.removeSessionCookie();

            cookieSyncMngr.sync();

        } catch (Exception e) {
            Log.e(TAG, "removeCookies err", e);
        }
    }

    /**
     * Reads the cookie only to log whether one exists; the value is neither returned nor kept.
     */
    public static void getCookies(Context context, String domain) {

        Log.w(TAG, "getCookies for " + domain);
        CookieSyncManager cookieSyncMngr;
        try {
            cookieSyncMngr = CookieSyncManager.getInstance();
        } catch (IllegalStateException e) {
            cookieSyncMngr = CookieSyncManager.createInstance(context);
        }
        CookieManager cookieMngr;
        try {
            cookieMngr = CookieManager.getInstance();

            String cookie = cookieMngr.getCookie(domain);
            Log.d(TAG, "the browser cookie:" + (cookie != null ? "present" : "null"));
            cookieSyncMngr.sync();
        } catch (Exception e) {
            Log.e(TAG, "getCookies err", e);
        }
    }

    /**
     * Returns null when no cookie exists for the domain. It also
     * returns null on any error while reading.
     */
    public static String getCookie(Context context, String domain) {
        Log.w(TAG, "getCookies for " + domain);
        CookieSyncManager cookieSyncMngr;
        String cookie = null;
        try {
            cookieSyncMngr = CookieSyncManager.getInstance();
        } catch (IllegalStateException e) {
            cookieSyncMngr = CookieSyncManager.createInstance(context);
        }
        CookieManager cookieMngr;
        try {
            cookieMngr = CookieManager.getInstance();

            cookie = cookieMngr.getCookie(domain);
            Log.d(TAG, "the browser cookie:" + (cookie != null ? "present" : "null"));
            cookieSyncMngr.sync();
        } catch (Exception e) {
            Log.e(TAG, "getCookies err", e);
            return null;
        }
        return cookie;
    }
}
