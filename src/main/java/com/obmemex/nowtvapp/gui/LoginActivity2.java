/*
 * Hosts a web sign-in and binding flow in a WebView and reports the outcome to the caller.
 * onCreate loads the bind page when a local id exists without a usable binding value, and the
 * login page otherwise. The nested LoginWebViewClient then handles each page. It sends off-domain
 * links to an external viewer, arms and cancels a 60-second load timeout on the shared handler,
 * and reacts to cancel, success and binding URLs. On a login success URL it copies the
 * NOWSESSIONID cookie into NowIDLoginStatus and runs a LoginResultTask, whose callback
 * postExecuteFinished sets the activity result. Login state lives in the NowIDLoginStatus
 * singleton, which the handler, onCreate and both page callbacks read.
 */
package com.obmemex.nowtvapp.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.obmemex.gz.utils.KeyboardUtils;
import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.LoginResultTask;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

import java.util.Locale;

/**
 * 登录网页
 * 
 */
public class LoginActivity2 extends BaseNormalActivity implements
LoginResultTask.Callback
{
	/**
	 * Message codes for handler: 0 is the page-load timeout, 1 loads the bind page, and 2 routes
	 * after a session update.
	 */
	public static final int GO_BINDED_PAGE = 1;
	public static final int UPDATE_SESSION_FINISH = 2;
	public static final int LOAD_PAGE_CHECK_TIME = 0;
	private static final String TAG = "LoginActivity2";
	private WebView webView;
	private ImageView captureIv;
	String loginResultMsg;
	/**
	 * 60 * 1000 = 60,000 ms, the time a page may take between onPageStarted and onPageFinished
	 * before the timeout branch runs.
	 */
	protected static final long LOAD_PAGE_TIME_OUT = 60 * 1000;
	private static final int UPDATE_SET_COOKIE = 0x03;
	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the thread creating
	 * the activity, and its messages run on that thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// The timeout branch clears stored login data, closes this screen and starts a new
			// LoginActivity2 from the main UI context.
			case LOAD_PAGE_CHECK_TIME:
			{
				Log.d(TAG, "load page time out");
				Toast.makeText(LoginActivity2.this, R.string.login_at_web_fail, Toast.LENGTH_LONG).show();
				NowIDLoginStatus.getInstance().clearData();
				finish();
				Intent intentmain = new Intent();
				intentmain.setClass(UIFunc.getUIMainContext(), LoginActivity2.class);
				UIFunc.getUIMainContext().startActivity(intentmain);
			}				
			break;
			case GO_BINDED_PAGE:
			{
				webView.loadUrl(ApiURL.getBindUrl());
			}
			break;
			// Uses the same two checks as onCreate. With an id and a binding value that is
			// non-empty and not "N/A" in any case, the screen closes. With an id alone it loads
			// the bind page. Without an id it clears the data and restarts this screen. Example:
			// id "abc" with binding value "n/a" gives bindedInLocal false, so GO_BINDED_PAGE is
			// posted.
			case UPDATE_SESSION_FINISH:
			{
				final String nowID = NowIDLoginStatus.getInstance().getNowID();
				boolean hasNowIDinLocal = !TextUtils.isEmpty(nowID);
				boolean bindedInLocal = !TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa()) && !"N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa());
				if (hasNowIDinLocal && bindedInLocal)
				{
					finish();
				}
				else if (hasNowIDinLocal)
				{
					// Posted through the queue, so the bind page loads after this message has
					// finished being handled.
					handler.obtainMessage(GO_BINDED_PAGE).sendToTarget();
				}
				else
				{
					NowIDLoginStatus.getInstance().clearData();
					finish();
					Intent intentmain = new Intent();
					intentmain.setClass(UIFunc.getUIMainContext(), LoginActivity2.class);
					UIFunc.getUIMainContext().startActivity(intentmain);
				}
			}
			break;
			default:
				break;
			}
		}
	};
	/**
	 * Responses reach the RELOAD_UI check only when handleCommonResponse returns false.
	 */
	private Handler uiHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Response response = new Response(msg);

			JobType jobType = response.getJobType();
			if (handleCommonResponse(jobType, response))
			{
				return;
			}
			if (jobType == JobType.RELOAD_UI)
			{
				response.get(JRParam.STBC_SWITCH_CHANNEL);
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		webView = (WebView) this.findViewById(R.id.loginwebview);
		// No cache, and no saved form data or passwords, so each visit fetches fresh pages and the
		// WebView does not keep what the user types.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		Log.d(TAG, "-----------Locale.getDefault()----------" +Locale.getDefault());
		String userAgent = "";
		// A user agent stored in NowIDLoginStatus wins, and TextUtils.isEmpty sends both null and
		// "" to the Nmal fallback. onPageStarted makes the same choice, so LoginResultTask gets
		// the agent the WebView used.
		if(TextUtils.isEmpty((NowIDLoginStatus.getInstance().getUserAgent()))) {
			userAgent = Nmal.getUserAgent();
		} else {
			userAgent = NowIDLoginStatus.getInstance().getUserAgent();
		}
		Log.d(TAG, "-----------get system browser WebView UserAgent----------" +userAgent);
		webView.getSettings().setUserAgentString(userAgent);
		webView.setWebViewClient(new LoginWebViewClient(this));
		webView.clearHistory();

		final String nowID = NowIDLoginStatus.getInstance().getNowID();
		boolean hasNowIDinLocal = !TextUtils.isEmpty(nowID);
		// Example: id present with binding value "N/A" gives hasNowIDinLocal true and
		// bindedInLocal false, so the bind page loads.
		boolean bindedInLocal = !TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa()) && !"N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa());
		if (hasNowIDinLocal && !bindedInLocal)
		{
			// String.replace swaps every "[deviceid]" in the URL for the device id, and it leaves
			// the URL unchanged if the placeholder is absent.
			webView.loadUrl(ApiURL.getBindUrl().replace(
					"[deviceid]", Nmal.getDeviceId()));
		}
		else
		{
			// Covers no id as well as an already bound id, and only this branch sends the
			// "epgApp/login" screen report.
			webView.loadUrl(ApiURL.getLoginUrl().replace(
					"[deviceid]", Nmal.getDeviceId()));

			Log.d("Google analyst"," now id login ");
			//Google analyst
			String name = "epgApp"+"/login";
			Log.d("Google analyst","screen name:"+name);
			GAReporter.getIntance().sendGAScreenReport(name);
		}
	}

	/**
	 * Forwards resume to the WebView before the base class and pause after it. The null checks
	 * cover a webView not yet set by onCreate.
	 */
	@Override
	protected void onResume()
	{
		if (webView != null)
		{
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (webView != null)
		{
			webView.onPause();
		}
	}
	protected Handler getUIHandler()
	{
		return this.uiHandler;
	}
	/**
	 * Removes a pending timeout so it cannot fire after destruction and start a new login screen.
	 */
	@Override
	protected void onDestroy()
	{
		Log.d("", "LoginActivity onDestroy");
		handler.removeMessages(LOAD_PAGE_CHECK_TIME);
		super.onDestroy();
	}
	/**
	 * Back presses are swallowed, so the screen closes through the finish calls in the page and
	 * handler flow.
	 */
	@Override
	public void onBackPressed(){
	}
	/**
	 * The constructor argument is not stored. Toasts use the main UI context captured when the
	 * client is created.
	 */
	public class LoginWebViewClient extends WebViewClient
	{
		private final String TAG = LoginWebViewClient.class.getSimpleName();
		private Context context = UIFunc.getUIMainContext();
		/**
		 * Both URLs are prefixes tested with startsWith in the page callbacks.
		 */
		public String loginRedirectUrl = "https://login.tvservice.example/netpass/np_redirect.jsp";
		public String bindingUrl = "https://binding.tvservice.example";
		public LoginWebViewClient(LoginActivity2 loginActivity2){
		};

		private boolean isServiceHost(String url)
		{
			String host = Uri.parse(url).getHost();
			if (host == null)
			{
				return false;
			}
			host = host.toLowerCase(Locale.US);
			return host.equals("tvservice.example") || host.endsWith(".tvservice.example");
		}

		private DialogInterface.OnClickListener loginMessageButton = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		};

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// The verifynowidpa prefix is tested first, so this service-domain page still opens in
			// an external viewer. Other off-domain URLs also go to a VIEW intent, and returning
			// true stops the WebView from loading them.
			if (url.startsWith("https://binding.tvservice.example/verifynowidpa"))
			{
				Log.d(TAG, "jump out for url:" + url);
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
			else if (!isServiceHost(url))
			{
				Log.d(TAG, "jump out for url:" + url);
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
			else
			{
				Log.d(TAG, "not jump out for url:" + url);
				view.loadUrl(url);
				return false;
			}
		}

		/**
		 * Every page start arms a 60-second timeout that onPageFinished or onDestroy cancels. If it fires,
		 * the login data is cleared and this screen is restarted.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Log.d(TAG, "onPageStarted url=" + url);
			super.onPageStarted(view, url, favicon);
			KeyboardUtils.hideKeyboard(webView);
			findViewById(R.id.loadingBar).setVisibility(View.VISIBLE);	
			// Each page start queues another delayed message. A single removeMessages in
			// onPageFinished or onDestroy drops every pending one.
			handler.sendEmptyMessageDelayed(LOAD_PAGE_CHECK_TIME, LOAD_PAGE_TIME_OUT);
			Log.w(TAG, "add message LOAD_PAGE_CHECK_TIME");
			
			if (url.startsWith(ApiURL.getLoginCancelUrl()))//取消按钮
			{
				Log.d(TAG, "Cancel button clicked");
				finish();
			}	 
			else if (url.startsWith(loginRedirectUrl)
					|| url.startsWith(ApiURL.getLoginSuccessUrl()))//登录成功url
			{
				
				// Hides and stops the success page, then stores the session cookie before the task
				// starts. It passes the URL and user agent to LoginResultTask, whose completion
				// reaches postExecuteFinished.
				view.setVisibility(View.INVISIBLE);
				view.stopLoading();
				updateSecureCookie(url);
				String ua = "";
				if(TextUtils.isEmpty((NowIDLoginStatus.getInstance().getUserAgent()))) {
					ua = Nmal.getUserAgent();
				} else {
					ua = NowIDLoginStatus.getInstance().getUserAgent();
				}
				LoginResultTask loginTask = new LoginResultTask(
						LoginActivity2.this);
				loginTask.setCallback(LoginActivity2.this);
				loginTask.execute(url , ua);
			}
			else if(url.startsWith(bindingUrl)){
				
			}
			else if (url.startsWith(ApiURL.getLoginUrl().substring(0,
					ApiURL.getLoginUrl().indexOf("?"))))
			{
				// Matches the login URL up to its '?', so the same path with other query values
				// also counts. This makes the WebView visible again. Binding URLs are checked
				// first and leave visibility to onPageFinished.
				view.setVisibility(View.VISIBLE);
			}
			Log.d("startUrl:", url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			Log.d(TAG, "onPageFinished url=" + url);
			super.onPageFinished(view, url);
			// Any page finish cancels every pending timeout, including those queued by redirects.
			handler.removeMessages(LOAD_PAGE_CHECK_TIME);
			Log.w(TAG, "remove message LOAD_PAGE_CHECK_TIME");
			if (url.startsWith(ApiURL.getLoginCancelUrl()))
			{
				finish();//取消直接关闭当前页面
			}							
			else if (url.startsWith(bindingUrl)){
				view.setVisibility(View.VISIBLE);
			}
			else if ("http://binding.tvservice.example/mobilebinding/success.html".equalsIgnoreCase(view.getUrl()))
			{
				// Binding success is matched on the WebView's current URL, ignoring case. It
				// refreshes the session and closes once the response parses. A request or parse
				// failure also closes.
				view.setVisibility(View.INVISIBLE);
				// The callback is set on the shared WebTvApiRequest instance before updateSession
				// is called, so the response reaches this client.
				WebTvApiRequest requestApi = WebTvApiRequest.getInstance();
				requestApi.setCallback(new WebTvApiRequest.Callback()
				{

					@Override
					public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType type, String content)
					{

						// This local handler shadows the activity's handler field within this
						// method.
						UpdateSessionResponseHandler handler = new UpdateSessionResponseHandler();
						if (handler.parseResponse(content))
						{
							Toast.makeText(context,
									R.string.bind_success, Toast.LENGTH_LONG)
									.show();
							finish();
						}
						else
						{
							Toast.makeText(context,
									R.string.err_update_session, Toast.LENGTH_LONG)
									.show();
							finish();
						}
					}

					@Override
					public void onFailure(WebTvApiRequest.WebTvApiRequestType type, String errorCode)
					{
						Log.w(TAG, "update session errorCode:" + errorCode);
						Toast.makeText(context,
								R.string.err_update_session, Toast.LENGTH_LONG)
								.show();
						finish();
					}
				});
				requestApi.updateSession(false);
			}
			else if ("http://binding.tvservice.example/mobilebinding/cancel.html".equalsIgnoreCase(view.getUrl()))
			{
				view.setVisibility(View.INVISIBLE);
				Toast.makeText(context,
						R.string.bind_cancelled, Toast.LENGTH_LONG).show();
				finish();
			}
			else if (view.getUrl().startsWith(ApiURL.getLoginSuccessUrl()))
			{
				view.setVisibility(View.INVISIBLE);
				findViewById(R.id.loadingBar).setVisibility(View.VISIBLE);
				return;
			}

			// Every other finished page hides the loading bar.
			findViewById(R.id.loadingBar).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reports RESULT_OK only when NowIDLoginStatus holds a non-empty secure cookie, and
	 * RESULT_CANCELED otherwise, then closes.
	 */
	@Override
	public void postExecuteFinished()
	{
		Log.d("NowIDLoginActivity", NowIDLoginStatus
				.getInstance().dump());
		setResult(TextUtils.isEmpty(NowIDLoginStatus.getInstance()
				.getSecureCookie()) ? RESULT_CANCELED : RESULT_OK);
		finish();
	}
	public void updateSecureCookie(String url) {
		// createInstance must run before CookieSyncManager.getInstance, which sync uses at the
		// end.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// Reads the WebView cookies only when no secure cookie is stored yet. It splits them on ";
		// " and each pair at the first "=". Example: "a=1; NOWSESSIONID=x=y" stores "x=y", because
		// the split limit of 2 keeps the rest of the value.
		if (TextUtils.isEmpty(NowIDLoginStatus.getInstance()
				.getSecureCookie()))
		{
			String allCookies = CookieManager.getInstance().getCookie(url);
			String[] cookieBlocks = allCookies == null ? new String[0] : allCookies.split("; ");
			for (String cookieBlock : cookieBlocks)
			{
				String[] keyValue = cookieBlock.split("=", 2);
				if (keyValue[0].equalsIgnoreCase("NOWSESSIONID"))
				{
					NowIDLoginStatus.getInstance().setSecureCookie(
							keyValue[1]);
					break;
				}
			}

		}
		String cookieString;
		cookieString = "NOWSESSIONID="
				+ NowIDLoginStatus.getInstance().getSecureCookie();
		// Writes the cookie for both the bare domain and the dotted form, then syncs so the
		// WebView store persists it.
		cookieManager.setCookie("tvservice.example", cookieString);
		cookieManager.setCookie(".tvservice.example", cookieString);
		Log.v("WebViewFragment", "NOWSESSIONID cookie set");
		CookieSyncManager.getInstance().sync();
	}
}
