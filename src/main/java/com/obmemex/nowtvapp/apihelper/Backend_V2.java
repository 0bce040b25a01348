package com.obmemex.nowtvapp.apihelper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selnelix.util.Strings;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON to the web API off the main thread and hands the reply back on the main thread.
 */
public class Backend_V2 {
    private static final String TAG = "Backend_V2";

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    /** One at a time, so replies come back in the order asked (a page's hide, then the next one's show). */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * POSTs json (sent as an empty body when null) to url, then calls callback.run on the main
     * thread with the reply body, or with "" when the request failed.
     */
    public static void download_json(final String url, final String json, final APICallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String result = postJson(url, json);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(result);
                    }
                });
            }
        });
    }

    private static String postJson(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = (json == null) ? new byte[0] : json.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            int status = conn.getResponseCode();
            InputStream is = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
            if (is == null) {
                return "";
            }
            String reply = Strings.convertISToString(is);
            return reply == null ? "" : reply;
        } catch (Exception e) {
            Log.e(TAG, "POST " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
