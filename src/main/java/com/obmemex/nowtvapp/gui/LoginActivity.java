/*
 * Runs the web login and device-binding flow inside a WebView. LoginWebViewClient watches each
 * page load and keeps links to other hosts out of the view. When the login result page loads,
 * JavaScriptinterface.getCookie reads the session cookie into NowIDLoginStatus and calls the
 * session update API. After a binding success page loads, the client calls the same API. Either
 * callback posts UPDATE_SESSION_FINISH to handler, which finishes the activity, loads the bind
 * page, or restarts login. Every page start posts a delayed timeout message, and the next page
 * finish removes it; if it fires, login state is cleared and a fresh LoginActivity starts.
 */
package com.obmemex.nowtvapp.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnelix.util.Constants;
import com.obmemex.gz.model.CookieInfo;
import com.obmemex.gz.utils.KeyboardUtils;
import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowid.NowIDVersionStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;
import com.obmemex.nowtvapp.utils.UserSetting;

import java.util.Locale;

/**
 * Hosts the web login and device binding flow.
 */

public class LoginActivity extends BaseNormalActivity {

	/**
	 * 60 * 1 * 1000 = 60000 ms, so a page has one minute between onPageStarted posting the timeout
	 * check and onPageFinished removing it.
	 */
	protected static final long LOAD_PAGE_TIME_OUT = 60 * 1 * 1000;
	private WebView webView;
	/**
	 * The message codes LOAD_PAGE_CHECK_TIME 0, GO_BINDED_PAGE 1 and UPDATE_SESSION_FINISH 2 must
	 * stay distinct because handler switches on them and removeMessages matches by code.
	 */
	public static final int LOAD_PAGE_CHECK_TIME = 0;
	public static final int UPDATE_SESSION_FINISH = 2 ;
	String loginResultMsg;
	private static final int UPDATE_SET_COOKIE = 3;
    public static final int GO_BINDED_PAGE = 1;
	
	private ImageView captureIv;

	private UserSetting userSetting;
	private static final String TAG = LoginActivity.class.getSimpleName();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		userSetting = new UserSetting(Constants.getApplication());

		webView = (WebView) findViewById(R.id.loginwebview);
		// 2 is WebSettings.LOAD_NO_CACHE, so login pages are always fetched from the network.
		webView.getSettings().setCacheMode(2);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		// Page scripts reach this object as window.Methods. The client below also calls
		// myJS.getCookie directly, so myJS must be set before the client is installed.
		myJS = new JavaScriptinterface(this, webView);
		webView.addJavascriptInterface(myJS, "Methods");
		captureIv = (ImageView) findViewById(R.id.webview_capture);
		Log.d(TAG, "-----------Locale.getDefault()----------"
				+ Locale.getDefault());

		// getStatus and getCookie store the WebView's agent here, so a later launch presents the
		// same user agent to the server.
		String userAgentString = NowIDLoginStatus.getInstance().getUserAgent();
		Log.d(TAG,
				"-----------get system browser WebView UserAgent----------"
						+ userAgentString);
		webView.getSettings().setUserAgentString(userAgentString);

		webView.setWebViewClient(new LoginWebViewClient(this));
		// The hub domain's cookies are cleared before any page loads, so getCookie cannot pick up
		// an earlier session's cookie as a new login.
		CookieInfo.removeCookies(this, "media-hub.example");
		Log.d(TAG,
				"-----------check the browser  cookie after delete---------------");
		CookieInfo.getCookies(this, "streamco.example");

		webView.clearHistory();
		
		boolean isLoggedIn = NowIDLoginStatus.getInstance().isLoggedIn();
		boolean isBinded = NowIDLoginStatus.getInstance().isBinded();
		
		// There are three cases. Logged in but not bound: the stored session cookie is planted and
		// the bind page loads. Not logged in: the login page loads and a screen view is reported.
		// Logged in and bound: nothing is loaded. In the bind and login URLs, "[deviceid]" is
		// replaced by the device id.
		if (isLoggedIn && !isBinded) {
			// logined , go to binding
			CookieInfo.addSession(this, "media-hub.example", "NOWSESSIONID="
					+ NowIDLoginStatus.getInstance().getSecureCookie());
			// The dotted domain form sends the cookie to subdomains such as the login and binding
			// hosts as well.
			CookieInfo.addSession(this, ".media-hub.example", "NOWSESSIONID="
					+ NowIDLoginStatus.getInstance().getSecureCookie());
			webView.loadUrl(ApiURL.getBindUrl().replace("[deviceid]", Nmal.getDeviceId()));
		} else if (!isLoggedIn) {
			webView.loadUrl(ApiURL.getLoginUrl().replace("[deviceid]", Nmal.getDeviceId()));
			Log.d("Google analyst", " now id login ");
			String screenName = "epgApp/login";
			Log.d("Google analyst", "screen name:" + screenName);
			GAReporter.getIntance().sendGAScreenReport(screenName);
		}

		webView.setOnKeyListener(new MyKeyListener(this));

	}

	/**
	 * Runs on the main thread. It receives page-timeout messages, session-update results and its
	 * own GO_BINDED_PAGE message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The page did not finish within LOAD_PAGE_TIME_OUT. Login state is wiped, logout is
			// saved, and a fresh LoginActivity replaces this one.
			case LOAD_PAGE_CHECK_TIME: {
				Log.d(TAG, "load page time out");
				// replace login page
				Toast.makeText(LoginActivity.this, R.string.login_at_web_fail,
						Toast.LENGTH_LONG).show();
				// goLogout
				NowIDLoginStatus.getInstance().clearData();
				userSetting.save(UserSetting.UserSettingType.LOGOUT_NOWID);
				LoginActivity.this.finish();
				Intent intent = new Intent();
				intent.setClass(UIFunc.getUIMainContext(), LoginActivity.class);
				UIFunc.getUIMainContext().startActivity(intent);
				break;
			}
			case GO_BINDED_PAGE:
				webView.loadUrl(ApiURL.getBindUrl().replace("[deviceid]", Nmal.getDeviceId()));
				break;
			// This message is posted 1000 ms (binding) or 2000 ms (login) after the session
			// response is parsed. Binding counts as present only when Fsa is non-empty and not
			// "N/A" in any case. For example, "" or "n/a" sends the user to the bind page, while
			// "X1" with a login finishes the activity.
			case UPDATE_SESSION_FINISH:
				boolean isLoggedIn = NowIDLoginStatus.getInstance()
						.isLoggedIn();
				boolean _binding = !TextUtils.isEmpty(NowIDLoginStatus
						.getInstance().getFsa())
						&& !"N/A".equalsIgnoreCase(NowIDLoginStatus
								.getInstance().getFsa());
				if (!isLoggedIn) {
					Toast.makeText(LoginActivity.this,
							R.string.login_status_error, Toast.LENGTH_LONG)
							.show();
					Log.e(TAG,
							"------updateSession found no login then login again--->>>");
					NowIDLoginStatus.getInstance().clearData();
					userSetting.save(UserSetting.UserSettingType.LOGOUT_NOWID);
					LoginActivity.this.finish();
					Intent intent = new Intent();
					intent.setClass(UIFunc.getUIMainContext(), LoginActivity.class);
					UIFunc.getUIMainContext().startActivity(intent);
				} else if (!_binding) {
					// logined! but no binding then binding
					Toast.makeText(LoginActivity.this, R.string.not_binding,
							Toast.LENGTH_LONG).show();
					// The bind page is loaded through a message, so it loads on a later handler
					// turn, after the toast is shown.
					handler.obtainMessage(GO_BINDED_PAGE).sendToTarget();
				} else if (_binding && isLoggedIn) {
					// go to logined page( first screen after logined)
					Log.w(TAG,
							"------after---updateSession-found-_binding-status--->>>:"
									+ NowIDLoginStatus.getInstance().getFsa());
					LoginActivity.this.finish();
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Back finishes the activity when the view has history. Otherwise it returns false and the key
	 * goes on to default handling. Enter only hides the soft keyboard and consumes the key.
	 */
	public class MyKeyListener implements View.OnKeyListener {
		public static final String loginRedirectUrl = "https://login.streamco.example/netpass/np_redirect.jsp";

		private Activity act;

		public MyKeyListener(Activity act) {
			this.act = act;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Log.e(TAG, "------onKey--->>>" + event.getKeyCode());

			if (keyCode == KeyEvent.KEYCODE_BACK) { // 覆盖手机返回按键。
				if (webView.canGoBack()) {
					// onBackPressed is overridden below to finish, so Back leaves the activity
					// instead of stepping back through web history.
					onBackPressed();
				} else {
					return false;
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
				KeyboardUtils.hideKeyboard(webView);
				return true;
			}

			return false;
		}

	}

	/**
	 * Routes page navigation and drives the visible state: the web view, the capture image and the
	 * loading bar. The constructor swaps in other result and cancel URLs when the NowID version is
	 * "2".
	 */
	public class LoginWebViewClient extends WebViewClient {
		private final String TAG = LoginWebViewClient.class.getSimpleName();
		private Context context = UIFunc.getUIMainContext();

		public String loginRedirectUrl = "https://login.media-hub.example/netpass/np_redirect.jsp";
		public String bindingUrl = "https://binding.media-hub.example";
		public String LOGIN_RESULT = "https://login.media-hub.example/netpass/app/LoginResult";
		public String LOGIN_RESULT_CANCEL = "https://login.media-hub.example/netpass/app/LoginResult.do?tag=login_cancel";

		private Activity act;

		public LoginWebViewClient(LoginActivity act) {
			this.act = act;
			
			if ("2".equals(NowIDVersionStatus.getNowIdVersion())) {
				LOGIN_RESULT      = "https://id.media-hub.example/nowidform/static/success.html";
				LOGIN_RESULT_CANCEL  = "https://id.media-hub.example/nowidform/static/cancel.html";
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This check must come first. verifyidpa pages sit on the binding host, so isOwnHost
			// would otherwise keep them in the view; here they open in an external app through
			// ACTION_VIEW.
			if (url.startsWith("https://binding.media-hub.example/verifyidpa")) {
				Log.d(TAG, "jump out for url:" + url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				LoginActivity.this.startActivity(intent);

				return true;
			} else if (url != null && !isOwnHost(url)) {
				Log.d(TAG, "jump out for url:" + url);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				LoginActivity.this.startActivity(intent);
				return true;
			} else {
				Log.d(TAG, "not jump out for url:" + url);
				view.loadUrl(url);
				return false;
			}

		}

		private boolean isOwnHost(String url) {
			String host = Uri.parse(url).getHost();
			if (host == null) {
				return false;
			}
			host = host.toLowerCase(Locale.US);
			return host.equals("media-hub.example") || host.endsWith(".media-hub.example");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted url=" + url);
			super.onPageStarted(view, url, favicon);

			// Each page start posts another timeout message. It shows the loading bar, and for the
			// redirect or result page it hides the view behind captureIv.
			KeyboardUtils.hideKeyboard(webView);
			findViewById(R.id.loadingBar).setVisibility(View.VISIBLE);
			LoginActivity.this.handler.sendEmptyMessageDelayed(LOAD_PAGE_CHECK_TIME, LOAD_PAGE_TIME_OUT);
			Log.w(TAG, "add message LOAD_PAGE_CHECK_TIME");
			if (url.startsWith(loginRedirectUrl) || LOGIN_RESULT.equalsIgnoreCase(url) ) {
				view.setVisibility(View.INVISIBLE);
				captureIv.setVisibility(View.VISIBLE);
			}

			String loginUrl = ApiURL.getLoginUrl().substring(0,
					ApiURL.getLoginUrl().indexOf("?"));

			if (url.startsWith(loginUrl)) {
				view.setVisibility(View.VISIBLE);
				captureIv.setVisibility(View.INVISIBLE);
			}

			Log.d("startUrl:", url);

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			Log.d(TAG, "onPageFinished url=" + url);
			super.onPageFinished(view, url);
			// This removes every pending timeout message, including those from redirects that
			// started several page loads.
			LoginActivity.this.handler.removeMessages(LOAD_PAGE_CHECK_TIME);
			Log.w(TAG, "remove message LOAD_PAGE_CHECK_TIME");
			// The result check reads view.getUrl() rather than url. getCookie reads the session
			// cookie and continues on the UI thread.
			if (url.startsWith(loginRedirectUrl) || LOGIN_RESULT.equalsIgnoreCase(view.getUrl())) {

				myJS.getCookie();
				view.setVisibility(View.INVISIBLE);
			}

			if (url.equalsIgnoreCase(LOGIN_RESULT_CANCEL)) {
				act.finish();
			}

			if (url.startsWith(bindingUrl)) {
				view.setVisibility(View.VISIBLE);
			}
			// After binding succeeds, the session is refreshed. A response saves LOGIN_NOWID and
			// lets handler check the state after 1000 ms. A failure just closes the activity.
			if ("http://binding.media-hub.example/mobilebinding/success.html"
					.equalsIgnoreCase(view.getUrl())) {
				WebTvApiRequest apiRequest = new WebTvApiRequest();
				apiRequest.setCallback(new WebTvApiRequest.Callback() {
					@Override
					public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType apiRequestType, String responseStr) {
						// This local name hides the activity's handler field, which is why the
						// message is posted through LoginActivity.this.handler.
						final UpdateSessionResponseHandler handler = new UpdateSessionResponseHandler();
						handler.parseResponse(responseStr);
						LoginActivity.this.handler.sendEmptyMessageDelayed(UPDATE_SESSION_FINISH, 1000);
                        userSetting.save(UserSetting.UserSettingType.LOGIN_NOWID);
					}
					@Override
					public void onFailure(WebTvApiRequest.WebTvApiRequestType apiRequestType, String errorMsg) {
						act.finish();
					}
				});
				apiRequest.updateSession(false);

			}

			if ("http://binding.media-hub.example/mobilebinding/cancel.html"
					.equalsIgnoreCase(view.getUrl())) {
				view.setVisibility(View.INVISIBLE);
				Toast.makeText(context, R.string.bind_cancelled,
						Toast.LENGTH_LONG).show();
				act.finish();

			}

			// The loading bar is hidden after every page. On the result page it is turned back on
			// at once while the cookie and session steps run.
			findViewById(R.id.loadingBar).setVisibility(View.INVISIBLE);

			if (LOGIN_RESULT.equalsIgnoreCase(view.getUrl())) {
				captureIv.setVisibility(View.VISIBLE);
				view.setVisibility(View.INVISIBLE);
				findViewById(R.id.loadingBar).setVisibility(View.VISIBLE);
			}
		}


		private DialogInterface.OnClickListener loginMessageButton = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

	}

	private Bitmap shot() {
		WebView view = webView; // This bit is important! Get your webview.
		view.setDrawingCacheEnabled(true);
		return Bitmap.createBitmap(view.getDrawingCache());
	}

	JavaScriptinterface myJS;

	JavaScriptinterface onKeyBackAction;

	public class JavaScriptinterface {
		private Context context;
		private WebView webView;

		private Activity act;

		private boolean isActivityFinished = false;
		private String TAG = JavaScriptinterface.class.getSimpleName();

		public JavaScriptinterface(Activity act, WebView webview) {
			this.context = UIFunc.getUIMainContext();
			this.webView = webview;
			this.act = act;
		}

		/* 在Javascript中调用window.Methods.getLoginID()，便会触发此方法 */
		@JavascriptInterface
		public void getLoginId(String loginId) {
			Log.d(TAG, "loginId:" + loginId);
			// Stores the id directly on the calling script thread.
			NowIDLoginStatus.getInstance().setNowID(loginId);
		}

		/* 在Javascript中调用window.Methods.getStatus()，便会触发此方法 */
		@JavascriptInterface
		public void getStatus(final String Status) {
			// Stores the status and user agent before calling getCookie, so the login status read
			// there is already set.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Status:" + Status);
					NowIDLoginStatus.getInstance().setStatus(Status);
					String userAgentString = webView.getSettings().getUserAgentString();
					Log.d(TAG, "webview set userAgent:" + userAgentString);
					NowIDLoginStatus.getInstance().setUserAgent(userAgentString);
					getCookie();
				}
			});
		}
		/* 在Javascript中调用window.Methods.getNowIdVerified()，便会触发此方法 */
		@JavascriptInterface
		public void getNowIdVerified(String NowIdVerified) {
			Log.d(TAG, "NowIdVerified:" + NowIdVerified);
		}
		
		/* 在Javascript中调用window.Methods.getFsa_bind()，便会触发此方法 */
		@JavascriptInterface
		public void getFsa_bind(String Fsa_bind) {
			Log.d(TAG, "Fsa_bind:" + Fsa_bind);
		}

		
		/* 在Javascript中调用window.Methods.getCookie()，便会触发此方法 */
		@JavascriptInterface
		public void getCookie() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "getCookie is called");
					try {
						String cookie = CookieInfo.getCookie(LoginActivity.this,
								"media-hub.example");
						String cookieDomain = "NOWSESSIONID=";
						if (cookie != null && cookie.contains(cookieDomain)) {
							// The value ends at the next "; " when further cookies follow it.
							String sessionId = cookie.substring(cookie
									.lastIndexOf(cookieDomain)
									+ cookieDomain.length()).split(";")[0];

							Log.d(TAG, "NOWSESSIONID received");
							Log.d(TAG, "NOWSESSIONID length :" + sessionId.length());
							String userAgentString = webView.getSettings()
									.getUserAgentString();
							NowIDLoginStatus.getInstance()
									.setUserAgent(userAgentString);
							NowIDLoginStatus.getInstance().setSecureCookie(sessionId);
							String callerReferenceNo = "epg_"
									+ Constants.getDeviceId() + "_"
									+ System.currentTimeMillis();
							Log.d(TAG, "-----------callerReferenceNo---->>>:" + callerReferenceNo);
							String loginStatus = NowIDLoginStatus.getInstance()
									.getStatus();
							Log.d(TAG, "-----------loginStatus---->>>:" + loginStatus);
					
							Toast.makeText(context, R.string.login_success,
									Toast.LENGTH_LONG).show();
					
							WebTvApiRequest apiRequest = new WebTvApiRequest();

							apiRequest.setCallback(new WebTvApiRequest.Callback() {
								@Override
								public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType requestType, String responseBody) {
							
									UpdateSessionResponseHandler handler = new UpdateSessionResponseHandler();
									handler.parseResponse(responseBody);                        
							
									LoginActivity.this.handler.sendEmptyMessageDelayed(UPDATE_SESSION_FINISH, 2000);							
								}
						
								@Override
								public void onFailure(WebTvApiRequest.WebTvApiRequestType requestType, String errorMessage) {
									loginFail();
								}
						
						
							});					
					
							apiRequest.updateSession(false);

						} else {
							loginFail();
						}
					} catch (Exception e) {
						e.printStackTrace();
						loginFail();
					}
				}
			});
		}

		@JavascriptInterface
		public void loginFail() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.login_at_web_fail,
							Toast.LENGTH_LONG).show();
					Log.e(TAG, "------login fail then login again--->>>");
					NowIDLoginStatus.getInstance().clearData();
					Intent intent = new Intent();
					intent.setClass(UIFunc.getUIMainContext(), LoginActivity.class);
					if (!isActivityFinished) {
						isActivityFinished = true;
					}
					webView.setVisibility(View.VISIBLE);
			
				}
			});
		}

		/* 在Javascript中调用window.Methods.getHeader()，便会触发此方法 */
		@JavascriptInterface
		public void getHeader(String header) {
			Log.d(TAG, "header:" + header);

		}
	}

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		Log.d("", "LoginActivity onDestroy");
		super.onDestroy();
	}

	/**
	 * Wraps each message in a Response. Common job types go to handleCommonResponse first; for
	 * RELOAD_UI only the switch-channel parameter is read.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Response response = new Response(msg);
			JobType jt = response.getJobType();
			// Common handling
			if (handleCommonResponse(jt, response)) {
				return;
			}

			if (JobType.RELOAD_UI == jt) {
				response.get(JRParam.STBC_SWITCH_CHANNEL);
				
			} // RELOAD_UI
		}
	};

}
