package com.obmemex.nowtvapp.common;

/**
 * Build configuration of the app.
 */
public final class AppConfigInfo {

    private AppConfigInfo() {
    }

    /**
     * Host of the set-top box companion proxy.
     */
    public static final String STBC_SERVER_HOST = "stbc-api.example";

    /**
     * The companion proxy is reached over https, so its posts go through a secure connection.
     */
    public static final boolean STBC_SECURE_TYPE = true;

    /**
     * Poll interval of the push alert watchdog: 15 minutes.
     */
    public static final int PUSHALERT_POLL_INTERVAL_MS = 15 * 60 * 1000;
}
