package com.obmemex.android.ad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obmemex.android.ad.model.AdContent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches ads from the ad server. Blocking network calls: run them off the main thread.
 * <p>
 * The server answers an ad URL with a JSON object {"image": url, "destination": url,
 * "impression": url}; an empty body, a status other than 200, or an object without an image means
 * there is no ad.
 */
public class AdContentManager {

    private static final String TAG = "AdContentManager";
    private static final int TIMEOUT_MS = 15000;

    /**
     * @return the ad, or null when there is none or it cannot be fetched
     */
    public static AdContent getAdContent(String url) {
        HttpURLConnection conn = null;
        try {
            Logger.d(TAG, "getAdContent " + url);
            conn = open(url);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            String body = new String(readAll(conn.getInputStream()), "UTF-8").trim();
            if (body.length() == 0)
                return null;
            JSONObject json = new JSONObject(body);
            String image = json.optString("image", null);
            if (image == null || image.length() == 0)
                return null;
            return new AdContent(image, json.optString("destination", null),
                    json.optString("impression", null));
        } catch (Exception e) {
            Log.e(TAG, "getAdContent: " + e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * @return the ad image, or null when it cannot be fetched or decoded
     */
    public static Bitmap getAdImage(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            byte[] data = readAll(conn.getInputStream());
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            Log.e(TAG, "getAdImage: " + e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
