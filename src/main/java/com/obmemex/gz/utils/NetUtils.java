package com.obmemex.gz.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP through HttpURLConnection (so the JVM's proxy settings apply). A reply with an error status
 * makes getInputStream throw an IOException.
 */
public final class NetUtils {

    private static final int CONNECT_TIMEOUT = 15000;

    private static final int READ_TIMEOUT = 30000;

    private NetUtils() {
    }

    /**
     * Opens, but does not connect, a connection with the default timeouts.
     */
    public static HttpURLConnection getHttpURLConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /**
     * GET; returns the body.
     */
    public static InputStream getInputStream(String url) throws IOException {
        return getInputStream(url, null);
    }

    /**
     * GET with the given request headers; returns the body.
     */
    public static InputStream getInputStream(String url, Map<String, String> requestHeaders)
            throws IOException {
        HttpURLConnection conn = getHttpURLConnection(url);
        if (requestHeaders != null) {
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn.getInputStream();
    }

    /**
     * GET; returns the whole body.
     */
    public static byte[] getByteArray(String url) throws IOException {
        InputStream in = getInputStream(url);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * POSTs the body on a new connection to the url; see the method below.
     */
    public static InputStream postApplicationForm(String url, Map<String, String> headers,
            String body, String charset) throws IOException {
        return postApplicationForm(getHttpURLConnection(url), headers, body, charset);
    }

    /**
     * POSTs the body, encoded in charset, on the given connection with the given headers as request
     * properties, and returns the reply body. The connection is left open, so the caller can read
     * its response headers. Content-Length is set from the encoded body, not from the headers.
     */
    public static InputStream postApplicationForm(HttpURLConnection conn, Map<String, String> headers,
            String body, String charset) throws IOException {
        byte[] data = body.getBytes(charset);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (!"Content-Length".equalsIgnoreCase(header.getKey())) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        conn.setFixedLengthStreamingMode(data.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return conn.getInputStream();
    }

    /**
     * Reads the whole stream as text in charset and closes it. A null stream gives null.
     */
    public static String readInputStream(InputStream in, String charset) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }
}
