/*
 * Shows the user's login state, offers log in, log out or binding, and refreshes the session with
 * the server each time the screen resumes. onResume starts updateSessionStatus, whose success
 * callback parses the reply and calls initUserStatus. initUserStatus picks one of three layouts
 * from NowIDLoginStatus: logged in with an FSA, logged in without one, or logged out. Each layout
 * wires the status and bind views to listeners that either open LoginActivity or run
 * LogOutClickListener. LogOutClickListener clears the stored login, wipes session cookies, redraws
 * the logged-out layout and finishes the activity.
 */
package com.obmemex.nowtvapp.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.util.Constants;
import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

public class UserStatusActivity extends BaseNormalActivity {
	// ========================= message ============================
	protected final static int UPDATE_SESSION_COMPLETE = 1;

	/**
	 * Jobs first go through handleCommonResponse, and only those it does not consume reach the
	 * checks below; this handler is handed out through getUIHandler.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response resp = new Response(msg);
			JobType job = resp.getJobType();

			if (handleCommonResponse(job, resp)) {
				return;
			}

			if (job == JobType.RELOAD_UI) {
				resp.get(JRParam.STBC_SWITCH_CHANNEL);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_status);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume and not just in onCreate, coming back from
		// LoginActivity re-queries the session and redraws the status views with the new login.
		updateSessionStatus();
	}

	// calls the update session API and refreshes the UI on success
	private void updateSessionStatus() {

		// The dialog is shown before the request and dismissed in both callbacks, so a reply of
		// either kind clears it.
		showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);// wait for call API
		// update session
		updateSession(new WebTvApiRequest.Callback() {

			@Override
			public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType requestType, String responseStr) {
				UpdateSessionResponseHandler responseHandler = new UpdateSessionResponseHandler();
				responseHandler.parseResponse(responseStr);

				// update UI
				dismissProgressDialog();// dismiss progress bar
				initUserStatus();

			}

			// On failure the views are not redrawn, so they keep whatever the layout or an earlier
			// initUserStatus last set.
			@Override
			public void onFailure(WebTvApiRequest.WebTvApiRequestType requestType, String responseStr) {
				dismissProgressDialog();// dismiss progress bar

			}
		});

	}

	/**
	 * Every branch sets the prompt and account text and the visibility of the status and bind
	 * views, so calling it again, as LogOutClickListener does, switches layouts in place.
	 */
	private void initUserStatus() {

		boolean NOW_ID_EXISTS = false;
		if (!TextUtils.isEmpty(NowIDLoginStatus.getInstance().getNowID())) {
			NOW_ID_EXISTS = true;

		} else {
			NOW_ID_EXISTS = false;
		}

		boolean FSA_NUM_EXISTS = false;
		// An FSA counts only when it is non-empty and not "N/A" in any letter case; for example
		// "n/a" or "" leaves FSA_NUM_EXISTS false, so a logged-in user sees the bind link.
		if (!TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa()) && !"N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa())) {
			FSA_NUM_EXISTS = true;
		}

		// With both a NowID and an FSA the bind link is hidden. With a NowID alone it is shown
		// with the binding text. With no NowID the account line shows the placeholder string and
		// the status view becomes a login link.
		if (NOW_ID_EXISTS && FSA_NUM_EXISTS) {
			((TextView) findViewById(R.id.userPromptText)).setText(R.string.user_login_prompt);

			((TextView) findViewById(R.id.userAccount)).setText(NowIDLoginStatus.getInstance().getNowID());// display
																											// login id

			((TextView) findViewById(R.id.userStatusText)).setText(R.string.user_logout);
			((TextView) findViewById(R.id.userStatusText)).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.userBind)).setVisibility(View.INVISIBLE);
			
			// Log Out

			((TextView) findViewById(R.id.userStatusText)).setOnClickListener(new LogOutClickListener(this));

		} else if (NOW_ID_EXISTS) {
			((TextView) findViewById(R.id.userPromptText)).setText(R.string.user_login_prompt);

			((TextView) findViewById(R.id.userAccount)).setText(NowIDLoginStatus.getInstance().getNowID());// display
																											// login id

			((TextView) findViewById(R.id.userStatusText)).setText(R.string.user_logout);
			((TextView) findViewById(R.id.userStatusText)).setVisibility(View.VISIBLE);
			
			((TextView) findViewById(R.id.userBind)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.userBind)).setText(R.string.user_binding_fsa);
			
			//  Log Out

			((TextView) findViewById(R.id.userStatusText)).setOnClickListener(new LogOutClickListener(this));
			
			// Bind
			
			((TextView) findViewById(R.id.userBind)).setOnClickListener(bindClickListener);

		} else {
			((TextView) findViewById(R.id.userPromptText)).setText(R.string.user_logout_prompt);

			((TextView) findViewById(R.id.userAccount)).setText(R.string.user_account);
			
			((TextView) findViewById(R.id.userStatusText)).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.userStatusText)).setText(R.string.user_login);
			
			((TextView) findViewById(R.id.userBind)).setVisibility(View.INVISIBLE);

			((TextView) findViewById(R.id.userStatusText)).setOnClickListener(loginClickListener);

		}
	}

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	View.OnClickListener loginClickListener = new View.OnClickListener() {

		private Intent intent;

		@Override
		public void onClick(View v) {
			intent = new Intent();
			intent.setClass(UserStatusActivity.this, LoginActivity.class);
			startActivity(intent);

		}

	};
	
	/**
	 * Opens the same LoginActivity as loginClickListener, and is attached only in the
	 * NowID-without-FSA layout.
	 */
	View.OnClickListener bindClickListener = new View.OnClickListener() {

		private Intent intent;

		@Override
		public void onClick(View v) {
			intent = new Intent();
			intent.setClass(UserStatusActivity.this, LoginActivity.class);
			startActivity(intent);

		}

	};

	/**
	 * Holds the activity to finish after logging out; initUserStatus passes the enclosing
	 * UserStatusActivity.
	 */
	class LogOutClickListener implements View.OnClickListener {

		private Activity act;

		public LogOutClickListener(Activity act) {
			this.act = act;
		}

		@Override
		public void onClick(View v) {

			// A tap with no stored NowID does nothing.
			if (!TextUtils.isEmpty(NowIDLoginStatus.getInstance().getNowID())) {
				NowIDLoginStatus.getInstance().clearData();

				// Saved after clearData so the stored settings reflect the cleared login.
				UserSettings.savePersistenceSettings();// save login details

				// CookieSyncManager must be created before getInstance() is called on it below,
				// which otherwise throws; sync() then flushes the cookie changes.
				CookieSyncManager.createInstance(getApplicationContext());
				CookieManager cookieManager = CookieManager.getInstance();
				try {
					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie("https://login.tvservice.example", "Set-Cookie=''");
					cookieManager.removeSessionCookie();

					CookieSyncManager.getInstance().sync();
				} catch (Exception e) {
				}

				Toast.makeText(UserStatusActivity.this, R.string.user_logout, Toast.LENGTH_SHORT).show();

				// Redraws the logged-out layout before the flags are reset and the activity
				// finishes.
				initUserStatus();

				Constants.FIRST_TIME_GET_RECORD = true;

				Constants.FIRST_LOGIN_FINISH = false;// reset login status

				act.finish();// finish this setting activity

			}
		}

	}

}
