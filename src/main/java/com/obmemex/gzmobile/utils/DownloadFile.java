package com.obmemex.gzmobile.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Fetches the body of urls[0] as UTF-8 text and hands it to the callback, or null when the fetch
 * fails; any other URLs passed are ignored.
 */
public class DownloadFile extends AsyncTask<String, Void, String> {
	private boolean timeoutEnabled = false;
	private DownloadCompleteCallback downloadCompleteCB;

	protected void enableTimeout() {
		timeoutEnabled = true;
	}

	protected boolean isTimeoutEnabled() {
		return timeoutEnabled;
	}

	public void setDownLoadCompleteCB(
			DownloadCompleteCallback downloadCompleteCB) {
		this.downloadCompleteCB = downloadCompleteCB;
	}

	private HttpParams getHttpParameters() {
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = timeoutEnabled ? 60000 : 0;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds
		// which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
		return httpParameters;
	}

	@Override
	protected String doInBackground(String... urls) {
		StringBuilder sb = null;
		final DefaultHttpClient httpClient = new DefaultHttpClient(
				this.getHttpParameters());
		final HttpGet httpGet = new HttpGet(urls[0]);
		InputStream inputStream = null;
		BufferedReader reader = null;

		try {
			HttpResponse resp = httpClient
					.execute(httpGet);
			HttpEntity entity = resp.getEntity();
			long estimatedSize = entity.getContentLength();
			// getContentLength() is -1 when the size is unknown, so fall back to a 128-char start
			// capacity.
			sb = new StringBuilder((int) (estimatedSize > 0 ? estimatedSize
					: 128));
			inputStream = entity.getContent();
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"UTF-8"), 1024);

			char[] tmp = new char[1024];
			int l;
			while ((l = reader.read(tmp)) > 0) {
				sb.append(tmp, 0, l);
			}

		} catch (Exception e) {
			// fetching failure: no body, not the text read so far
			return null;
		} finally {
			close(inputStream);
			close(reader);
		}

		return sb != null ? sb.toString() : "";
	}

	@Override
	protected void onPostExecute(String result) {
		if (downloadCompleteCB != null)
			downloadCompleteCB.onDownloadComplete(result);
	}

	/**
	 * Null is allowed; close errors are swallowed, so it can be called from finally blocks.
	 */
	public static void close(Reader r) {
		try {
			if (null != r) {
				r.close();
			}
		} catch (IOException e) {
		}
	}

	public static void close(InputStream in) {
		try {
			if (null != in) {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	public interface DownloadCompleteCallback {
		public void onDownloadComplete(String output);
	}
}
