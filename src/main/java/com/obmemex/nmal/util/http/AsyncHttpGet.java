package com.obmemex.nmal.util.http;

import android.os.AsyncTask;

import com.obmemex.gz.utils.NetUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Sends an HTTP GET for the item: its contents go URL-encoded into the query string and its
 * headers onto the request. The body, or the exception that ended the request, is handed to the
 * callback on the main thread; with no callback the result is dropped.
 */
public class AsyncHttpGet extends AsyncTask<HttpRequestItem, Void, String> {

    private AsyncHttpCallback callback;
    private Exception exception;

    public void setCallback(AsyncHttpCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(HttpRequestItem... params) {
        HttpRequestItem item = params[0];
        String url = item.getUrl();
        if (!item.getContents().isEmpty())
            url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(item.getContents(), "UTF-8");
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            for (NameValuePair header : item.getHttpHeaderList())
                con.setRequestProperty(header.getName(), header.getValue());
            return readResponse(con);
        } catch (Exception e) {
            exception = e;
            return null;
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback == null)
            return;
        if (exception != null)
            callback.onFailure(exception);
        else
            callback.onSuccess(result);
    }

    /**
     * Reads the whole body as UTF-8. An HTTP error status is thrown as an IOException.
     */
    static String readResponse(HttpURLConnection con) throws IOException {
        int code = con.getResponseCode();
        if (code >= 400)
            throw new IOException("HTTP " + code + " from " + con.getURL());
        return NetUtils.readInputStream(con.getInputStream(), "UTF-8");
    }
}
