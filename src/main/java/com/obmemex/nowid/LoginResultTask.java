/*
 * Runs the post-login step: shows a progress dialog, copies the NOWSESSIONID cookie for a URL into
 * the shared NowIDLoginStatus off the UI thread, then requests a session update and notifies the
 * registered Callback once that request answers or fails.
 */
package com.obmemex.nowid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.util.LanguageHelper;

public class LoginResultTask extends AsyncTask<String, Void, Void> {
	private static final String TAG = "com.obmemex.nowid.LoginResultTask";
	private ProgressDialog dialog;
	private Callback callback;
	private Activity context;
	
	/**
	 * Fired once the session update ends, whether it succeeded or failed.
	 */
	public interface Callback {
		void postExecuteFinished();
	}
	
	public LoginResultTask(Activity context) {
		this.context = context;
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	public void removeCallback() {
		setCallback(null);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String title = LanguageHelper.getLocalizedString("progress.dialog.nmal.title");
		String msg = LanguageHelper.getLocalizedString("progress.dialog.nmal.message");
		dialog = ProgressDialog.show(context, title, msg, true);
	}

	@Override
	protected Void doInBackground(String... params) {
		// Execute needs at least two parameters, the URL first; fewer throw
		// ArrayIndexOutOfBoundsException on these reads.
		String url = params[0];
		String secureDomain = params[1];

		CookieManager cookieManager = CookieManager.getInstance();
		String cookieHeader = cookieManager.getCookie(url);
		// With no cookies for the URL nothing is stored, but onPostExecute still runs the session
		// update.
		if (cookieHeader == null) {
			return null;
		}
		String[] cookies = cookieHeader.split("; ");
		for (String cookie : cookies) {
			// Limit 2 keeps any '=' inside the value, so NOWSESSIONID=a=b yields a=b; the name
			// match ignores case and only the first match is kept.
			String[] cookieFields = cookie.split("=", 2);
			if (cookieFields.length > 1 && cookieFields[0].equalsIgnoreCase("NOWSESSIONID")) {
				NowIDLoginStatus.getInstance().setSecureCookie(cookieFields[1]);
				break;
			}
		}
		return null;
	}
	
	@Override    
	protected void onPostExecute(Void result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		WebTvApiRequest request = new WebTvApiRequest();
		request.setCallback(new WebTvApiRequest.Callback() {
			
			@Override
			public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType type,
					String responseString) {
				UpdateSessionResponseHandler handler = new UpdateSessionResponseHandler();
				handler.parseResponse(responseString);
				// The callback is read when the response arrives, so calling removeCallback before
				// then silences this notification.
				if (callback != null) {
					callback.postExecuteFinished();
				}
			}
			
			@Override
			public void onFailure(WebTvApiRequest.WebTvApiRequestType type, String errorMsg) {
				if (callback != null) {
					callback.postExecuteFinished();
				}
			}
		});
		request.updateSession(false);
	}
}
