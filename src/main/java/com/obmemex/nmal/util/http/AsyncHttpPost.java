package com.obmemex.nmal.util.http;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * Sends the given post through HttpURLConnection (URL, headers and entity are copied from it).
 * The body, or the exception that ended the request, is handed to the callback on the main
 * thread; a null post is reported as a failure. With no callback the result is dropped, and a
 * cancelled post reports nothing.
 */
public class AsyncHttpPost extends AsyncTask<HttpPost, Void, String> {

    private static final int CANCEL_DELAY = 30 * 1000;

    private AsyncHttpCallback callback;
    private Exception exception;
    private int cancelDelay = 0;

    public void setCallback(AsyncHttpCallback callback) {
        this.callback = callback;
    }

    /**
     * Gives up on the post, as a failure, when connecting or waiting for the reply takes longer
     * than 30 seconds. Without it the post waits as long as the connection does.
     */
    public void setCancelDelay() {
        cancelDelay = CANCEL_DELAY;
    }

    @Override
    protected String doInBackground(HttpPost... params) {
        HttpPost post = params[0];
        if (post == null) {
            exception = new IllegalArgumentException("No request to post");
            return null;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) post.getURI().toURL().openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(cancelDelay);
            con.setReadTimeout(cancelDelay);
            for (Header header : post.getAllHeaders())
                con.setRequestProperty(header.getName(), header.getValue());
            HttpEntity entity = post.getEntity();
            if (entity != null && entity.getContentType() != null && con.getRequestProperty("Content-Type") == null)
                con.setRequestProperty("Content-Type", entity.getContentType().getValue());
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            if (entity != null)
                entity.writeTo(os);
            os.close();
            return AsyncHttpGet.readResponse(con);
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
}
