package com.obmemex.java.http;

import com.obmemex.gz.utils.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET and form POST through HttpURLConnection (so the JVM's proxy settings apply). An error status
 * is returned with its code and error body.
 */
public final class HttpRequest {

    private static final int TIMEOUT = 30000;

    private static final String CHARSET = "UTF-8";

    private HttpRequest() {
    }

    /**
     * GET.
     *
     * @throws IOException when the server cannot be reached
     */
    public static HttpResponse getUrl(String url) throws IOException {
        return execute(url, null);
    }

    /**
     * POSTs the params as an application/x-www-form-urlencoded body. Never null: when the server
     * cannot be reached the code is 503 (Service Unavailable), so that any failure reads as a code
     * of 400 or more.
     */
    public static HttpResponse postUrl(String url, Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(param.getValue(), CHARSET));
            }
            return execute(url, body.toString().getBytes(CHARSET));
        } catch (IOException e) {
            return new HttpResponse(HttpURLConnection.HTTP_UNAVAILABLE, null);
        }
    }

    /**
     * GET when body is null, else a form POST of body.
     */
    private static HttpResponse execute(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResponse(code, NetUtils.readInputStream(in, CHARSET));
        } finally {
            conn.disconnect();
        }
    }
}
