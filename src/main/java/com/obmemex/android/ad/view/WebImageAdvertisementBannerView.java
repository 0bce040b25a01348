/*
 * Shows a single banner ad, fetched by URL, as an image inside this WebView, and sizes the view to
 * the image's aspect ratio before showing it. loadAdUrl hides the view, fetches the ad content on
 * a background thread, and loads generated HTML whose image onload calls back into Java through
 * the "Ad" JavaScript interface. The callbacks post messages to MainHandler. Their order is
 * CALLRESIZEAD, which asks the page for the image's natural size, then RESIZEAD, which sets the
 * height, then SHOWAD, which animates the view in. The static adContent and startTime are shared
 * by every instance, so the most recent load from any banner is the one the click and impression
 * code uses.
 */
package com.obmemex.android.ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obmemex.android.ad.R;
import com.obmemex.android.ad.common.GlobalInfo;
import com.obmemex.android.ad.model.AdContent;
import com.obmemex.android.ad.util.AdActionUtil;
import com.obmemex.android.ad.util.AdContentManager;

import java.util.Date;

public class WebImageAdvertisementBannerView extends WebView {
	private static final String TAG = WebImageAdvertisementBannerView.class.getSimpleName();

	private static final String JavaScriptInterfaceName = "Ad";
	private static final boolean IMAGEAUTOSCALE = true;
	private static final int HANDLER_SHOWAD = 0;
	private static final int HANDLER_CALLRESIZEAD = 1;
	private static final int HANDLER_RESIZEAD = 2;
	private static final int HANDLER_FILLAD = 3;

	/**
	 * Set when a load starts and read by SHOWAD to log how long the banner took to appear.
	 */
	private static long startTime;

	private Context context;
	/**
	 * Written on the background thread in doInBackground and later read by the click handler and
	 * the impression calls.
	 */
	private static AdContent adContent;
	/**
	 * Handlers created with the no-argument constructor bind to the looper of the thread that
	 * builds the view, so the messages below run there and not on the WebView's JavaScript thread.
	 */
	private Handler mHandler = new MainHandler();
	private WebView mWebView;

	public WebImageAdvertisementBannerView(Context context) {
		super(context);
		init(context);
	}

	public WebImageAdvertisementBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WebImageAdvertisementBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		// Configure View

		mWebView = this;
		this.context = context;

		// Configure WebView
		setVisibility(View.INVISIBLE);

		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		setScrollbarFadingEnabled(false);
		setScrollBarStyle(8);

		JavaScriptInterface jsInterface = new JavaScriptInterface();
		// The name must match the "Ad." prefix used in the image onload attribute and in the
		// javascript: URL sent by CALLRESIZEAD.
		addJavascriptInterface(jsInterface, JavaScriptInterfaceName);
		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A null URL is left to the WebView's default handling.
				if (url == null) {
					return false;
				}

				boolean clickAction = false;
				// When the ad has a destination, the click is resolved from the ad content rather
				// than from the tapped URL.
				if (adContent != null && adContent.getDestination() != null) {
					clickAction = AdActionUtil.click(view.getContext(), adContent);
				} else {
					clickAction = AdActionUtil.click(view.getContext(), url);
				}

				if (!clickAction) {
					AdActionUtil.clickToURL((view.getContext()), url);
				}

				// Returning true stops the WebView from navigating itself, so the banner page
				// stays loaded after a tap.
				return true;
			}
		});

		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d(TAG, "console: " + cm.lineNumber() + " - " + cm.message());
				return true;
			}
		});
	}

	public void loadAdUrl(final String url) {
		// A GONE banner is never reloaded.
		if (url == null || getVisibility() == View.GONE) {
			return;
		}

		Log.d(TAG, "banner ad loadAdUrl");
		startTime = new Date().getTime();

		setVisibility(View.INVISIBLE);
		// A height of 0 collapses the view until RESIZEAD sets the real height.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		setLayoutParams(p);

		// Drops any page, history and cached files left from the previous ad before the new one
		// loads.
		stopLoading();
		clearHistory();
		clearCache(true);

		AsyncTask<Object, Integer, String> task = new AsyncTask<Object, Integer, String>() {

			@Override
			protected String doInBackground(Object... params) {
				// Get Ad
				adContent = AdContentManager.getAdContent(url);
				if (adContent == null) {
					Log.i(TAG, "No banner ad content");
					return null;
				} else {

					StringBuilder sb = new StringBuilder();

					sb.append("<!DOCTYPE html>");
					sb.append("<html>");

					sb.append("<head>");
					sb.append("<style type=\"text/css\">");
					sb.append("body{padding:0; margin:0;}");
					sb.append("img{position:absolute; width:100%; height:100%;}");
					sb.append("</style>");
					sb.append("</head>");

					sb.append("<body>");

					// Attribute values are HTML-escaped so ad data cannot inject markup
					if (adContent.getDestination() != null && adContent.getDestination().length() > 0) {
						sb.append("<a href=\"" + TextUtils.htmlEncode(adContent.getDestination()) + "\">");
					}
					// With no image URL there is no onload callback, so the view stays invisible
					// at height 0.
					if (adContent.getImage() != null && adContent.getImage().length() > 0) {
						sb.append("<img id=\"imgAd\" onload=\"Ad.imageDownloadCompleted();\" src=\""
								+ TextUtils.htmlEncode(adContent.getImage()) + "\" />");
					}
					if (adContent.getDestination() != null && adContent.getDestination().length() > 0) {
						sb.append("</a>");
					}

					sb.append("</body>");
					sb.append("</html>");

					return sb.toString();
				}
			}

			@Override
			protected void onPostExecute(String html) {

				if (html != null) {
					Log.d(TAG, "load banner ad");
					// Uri.encode percent-escapes the markup, because loadData takes its content as
					// data-URL text.
					html = Uri.encode(html);
					mWebView.loadDataWithBaseURL(null, "<html></html>", "text/html", "utf-8", null);
					mWebView.loadData(html, "text/html", "utf-8");
				}

				super.onPostExecute(html);
			}

		};

		// onPostExecute runs on the UI thread, so the WebView load calls above are made there.
		task.execute();
	}

	private class JavaScriptInterface {

		@JavascriptInterface
		public void imageDownloadCompleted() {
			Log.d(TAG, "AdView imageCompleteded");
			mHandler.sendEmptyMessage(HANDLER_CALLRESIZEAD);
		}

		@JavascriptInterface
		public void resizeWebView(int width, int height) {
			if (mWebView != null) {
				Message msg = new Message();
				msg.what = HANDLER_RESIZEAD;
				Bundle b = new Bundle();
				b.putInt("width", width);
				b.putInt("height", height);
				msg.setData(b);

				mHandler.sendMessage(msg);
			}
		}
	}

	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int width = 0;
			int height = 0;
			int webViewHeight = 0;
			FrameLayout.LayoutParams p;

			switch (msg.what) {
			case HANDLER_SHOWAD:

				if (mWebView == null || mWebView.getVisibility() == View.GONE) {
					return;
				}

				Log.d(TAG, "show ad banner");
				Animation mSlideUp = AnimationUtils.loadAnimation(context, R.anim.ad_slide_up);
				mWebView.startAnimation(mSlideUp);
				mWebView.setVisibility(View.VISIBLE);

				if (GlobalInfo.PRINTDEBUG)
					Log.d(TAG, "Banner Ad load time = " + (new Date().getTime() - startTime) + "ms");
				break;

			case HANDLER_CALLRESIZEAD:
				if (mWebView == null) {
					return;
				}

				// Depends on the img id "imgAd" written by loadAdUrl's HTML.
				mWebView.loadUrl("javascript:" + JavaScriptInterfaceName
						+ ".resizeWebView(document.getElementById('imgAd').naturalWidth, document.getElementById('imgAd').naturalHeight);");
				break;

			case HANDLER_RESIZEAD:
				try {
					Bundle b = msg.getData();
					width = b.getInt("width");
					height = b.getInt("height");

					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					// The height keeps the image's aspect ratio across the full display width; for
					// example, a 640x100 image on a 1080-wide display gives round(100/640 × 1080)
					// = round(168.75) = 169. A width of 0 makes the ratio infinite, or NaN if the
					// height is also 0, and Math.round then returns Integer.MAX_VALUE or 0.
					webViewHeight = Math.round(((float) height / width) * display.getWidth());

					p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, webViewHeight);

					mWebView.setLayoutParams(p);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}

				mHandler.sendEmptyMessage(HANDLER_SHOWAD);

				// The impression is fired as soon as SHOWAD is queued, before the show message
				// itself runs.
				AdActionUtil.performImpressionTag(adContent);
				break;

			case HANDLER_FILLAD:
				try {
					// Uses a fixed height instead of the image's measured ratio, then follows the
					// same show-and-impression path as RESIZEAD.
					p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 68);
					mWebView.setLayoutParams(p);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}

				mHandler.sendEmptyMessage(HANDLER_SHOWAD);

				AdActionUtil.performImpressionTag(adContent);
				break;

			default:
				break;
			}
		}
	}
}
