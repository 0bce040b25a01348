/*
 * Holds process-wide settings read once from the bundled properties file, plus a write-once
 * environment choice that picks between the dev and dist server addresses. The static constants
 * are filled through ConfigLoader when the class is first loaded. Callers set the environment
 * once, early, and then pass getEnvironment() to the getFor methods.
 */
package com.obmemex.common.notification.configuration;

import android.util.Log;

public class AppSettings {
    private final static String TAG = AppSettings.class.getName();
    /**
     * Stays null until setEnvironment runs, and getEnvironment treats null as Production.
     */
    private static Env currentEnv;

    public enum Env {
        Production,
        UAT
    }

    public static final boolean IS_DEBUG = ConfigLoader.getBoolean("appsetting.debug");
    /**
     * True only when the mode value equals "dist" ignoring case, so "DIST" counts but
     * "distribution" does not.
     */
    public static final boolean IS_DIST_VERSION = ConfigLoader.getString("appsetting.mode").equalsIgnoreCase("dist");
    public static final int HTTP_CONNECT_TIMEOUT = ConfigLoader.getInt("http.connect.timeout");
    public static final int HTTP_READ_TIMEOUT = ConfigLoader.getInt("http.read.timeout");
    public static final String PUSH_SERVER_DEV = ConfigLoader.getString("appsetting.pushserver.dev");
    public static final String PUSH_SERVER_DIST = ConfigLoader.getString("appsetting.pushserver.dist");
    public static final String USERSETTING_SERVER_DEV = ConfigLoader.getString("appsetting.usersettingserver.dev");
    public static final String USERSETTING_SERVER_DIST = ConfigLoader.getString("appsetting.usersettingserver.dist");
    public static final String SENDER_ID_DEV = ConfigLoader.getString("appsetting.senderId.dev");
    public static final String SENDER_ID_DIST = ConfigLoader.getString("appsetting.senderId.dist");

    /**
     * Only the first call takes effect. Later calls, even with a different value, are logged and
     * ignored.
     */
    public static void setEnvironment(Env env) {
        if (currentEnv == null) {
            currentEnv = env;
        } else {
            Log.w(TAG, "setEnvironment: not changing the currentEnv due to duplicated call.");
        }
    }

    public static Env getEnvironment() {
        if (currentEnv != null) {
            return currentEnv;
        } else {
            Log.w(TAG, "getEnvironment(): currentEnv not set, default to Env.Production.");
            return Env.Production;
        }
    }

    /**
     * Production selects the dist address and UAT selects the dev one. The two methods below use
     * the same rule.
     */
    public static String getPushServerFor(Env e) {
        return e.equals(Env.Production)? PUSH_SERVER_DIST : PUSH_SERVER_DEV;
    }

    public static String getUserSettingServerFor(Env e) {
        return e.equals(Env.Production)? USERSETTING_SERVER_DIST : USERSETTING_SERVER_DEV;
    }

    @Deprecated
    public static String getSenderIDFor(Env e) {
        return e.equals(Env.Production)? SENDER_ID_DIST : SENDER_ID_DEV;
    }
}
