package com.selnelix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

/**
 * HTTP GET and POST for the background jobs. Connections go through HttpURLConnection, so they
 * follow the JVM's proxy settings (http.proxyHost, https.proxyHost ...).
 *
 * Each call reads the whole response body before returning it, so the connection is released at
 * once; callers may hold several results at a time and need not close them. A failure or a status
 * other than 200 gives null.
 */
public class HTTPClient {

    private static final String UTF8 = "UTF-8";

    // Timeouts for the calls that give none, 60 seconds each
    private static final int DEFAULT_SOCKET_TIMEOUT = 60000;
    private static final int DEFAULT_CONNECTION_TIMEOUT = 60000;

    /**
     * State kept between the requests of one user (a download dispatcher, an STB companion job):
     * the cookies the servers set are sent back on its later requests.
     */
    public static class HttpClientContext {
        private final CookieManager cookieManager = new CookieManager();

        public HttpClientContext() {
        }
    }

    public static InputStream httpGetStream(String url) {
        return httpGetStream(null, url);
    }

    public static InputStream httpGetStream(HttpClientContext ctx, String url) {
        byte[] body = request(ctx, url, "GET", null, null, null,
                DEFAULT_SOCKET_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT);
        return (body == null) ? null : new ByteArrayInputStream(body);
    }

    /**
     * Posts the pairs as a UTF-8 form (application/x-www-form-urlencoded).
     */
    public static InputStream httpPostStream(String url, List<NameValuePair> form) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : form) {
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(URLEncoder.encode(pair.getName(), UTF8));
                sb.append('=');
                sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), UTF8));
            }
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=" + UTF8);
            byte[] body = request(null, url, "POST", headers, sb.toString().getBytes(UTF8), null,
                    DEFAULT_SOCKET_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT);
            return (body == null) ? null : new ByteArrayInputStream(body);
        } catch (UnsupportedEncodingException e) {
            AppLog.d(e.getMessage());
            return null;
        }
    }

    /**
     * Posts data as the raw body, with the extra headers (e.g. its Content-Type). secure true sends
     * the request over https even when the URL says http; false uses the URL as given. The HTTP
     * status goes to outStatus, which stays unchanged when no response arrives. Returns the
     * response body as UTF-8 text, or null.
     */
    public static String httpPostData(HttpClientContext ctx, String url, boolean secure,
            String data, Header[] extraHeaders, AtomicInteger outStatus,
            int socketTimeout, int connectionTimeout) {
        if (secure && url.startsWith("http://"))
            url = "https://" + url.substring("http://".length());

        Map<String, String> headers = new HashMap<String, String>();
        if (extraHeaders != null) {
            for (Header h : extraHeaders)
                headers.put(h.getName(), h.getValue());
        }
        try {
            byte[] body = request(ctx, url, "POST", headers,
                    (data == null) ? null : data.getBytes(UTF8), outStatus,
                    socketTimeout, connectionTimeout);
            return (body == null) ? null : new String(body, UTF8);
        } catch (UnsupportedEncodingException e) {
            AppLog.d(e.getMessage());
            return null;
        }
    }

    /**
     * Sends one request and returns the whole body of a 200 response, or null.
     */
    private static byte[] request(HttpClientContext ctx, String url, String method,
            Map<String, String> headers, byte[] data, AtomicInteger outStatus,
            int socketTimeout, int connectionTimeout) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            URI uri = new URI(url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(socketTimeout);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet())
                    conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (ctx != null) {
                Map<String, List<String>> cookies = ctx.cookieManager.get(uri,
                        new HashMap<String, List<String>>());
                for (Map.Entry<String, List<String>> c : cookies.entrySet()) {
                    for (String value : c.getValue())
                        conn.addRequestProperty(c.getKey(), value);
                }
            }
            if (data != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    LibUtil.close(out);
                }
            }

            int status = conn.getResponseCode();
            if (outStatus != null)
                outStatus.set(status);
            if (ctx != null)
                ctx.cookieManager.put(uri, conn.getHeaderFields());
            if (status != HttpURLConnection.HTTP_OK) {
                AppLog.d("HTTP " + method + " " + url + " status " + status);
                return null;
            }

            in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1)
                buffer.write(chunk, 0, n);
            return buffer.toByteArray();
        } catch (Exception e) {
            AppLog.d("HTTP " + method + " " + url + " failed: " + e);
            return null;
        } finally {
            LibUtil.close(in);
            if (conn != null)
                conn.disconnect();
        }
    }
}
