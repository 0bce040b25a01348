/*
 * Settings screen for language, font size, push alerts, the notification list, the set-top box
 * link and the account status. onCreate records the starting language and font index. Dialog and
 * click listeners change UserSettings at once and redraw the affected widgets. onDestroy saves the
 * settings and, if language or font size differs from what was recorded, posts one
 * UI_SETTING_CHANGED job with a UIChangedSettings that flags each change. onResume redraws all
 * text and then refreshes the session, after which the account status is drawn again.
 */
package com.obmemex.nowtvapp.gui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

public class Setting extends BaseNormalActivity {
	/**
	 * The order matters, because the dialog position chosen is stored directly as the language
	 * value and later used as an index into this array.
	 */
	private static final String[] LANGUAGE_OPTIONS = new String[] { "English",
			"中文" };
	/**
	 * This array is static, so every instance shares it. refreshLanguage fills its three entries
	 * from the current locale before they are shown.
	 */
	private static String[] FONTSIZE_OPTIONS = new String[UserSettings
			.getNumFontSize()];

	/**
	 * The initial values are captured once in onCreate and compared with the current ones in
	 * reloadUI to decide whether other screens must be told of a change.
	 */
	private int g_initialLanguage;
	private int g_curLanguage;
	private int g_initialFontIndex;
	private int g_curFontIndex;
	private boolean g_initialPushAlertEnable;

	private View.OnClickListener languageSelectClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			getPopupDialog(LANGUAGE_OPTIONS, g_curLanguage,
					languageAlertDialogClickListener).show();
		}
	};

	private View.OnClickListener fontsizeSelectClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			getPopupDialog(FONTSIZE_OPTIONS, g_curFontIndex,
					fontsizeAlertDialogClickListener).show();
		}
	};

	private View.OnClickListener notificationListClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			UIFunc.startActivityNormal(Setting.this,
					SettingNotificationList.class, null);
		}
	};

	private View.OnClickListener pushAlertCheckClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The setting is flipped first and then read back, so the checkbox always shows the
			// stored value before the change is sent to the server job.
			UserSettings.setEnablePushAlert(!UserSettings.isPushAlertEnable());
			setPushAlertCheck(UserSettings.isPushAlertEnable());
			new Job(JobType.SEND_PUSHALERT_USERSETTING).sendToTarget();
		}
	};

	private View.OnClickListener stbConnectClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Without stored set-top box info, a START_UI job opens the pairing stack from
			// AppLanding and closes the topmost screen. With it, the unbind screen opens.
			if (!UserSettings.isStbInfoExist()) {
				Job job = new Job(JobType.START_UI);
				job.set(JRParam.SRC_LAUNCH_UI, AppLanding.class)
						.set(JRParam.TARGET_LAUNCH_UI,
								StbcActivityStack.class)
						.set(JRParam.KILL_TOPMOST_UI, true);
				job.sendToTarget();

			} else {
				UIFunc.startActivityNormal(Setting.this,
						SettingUnbindStbc.class, null);
			}
		}
	};
	
	private View.OnClickListener userStatusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NowIDLoginStatus.getInstance().isLoggedIn()) {
				UIFunc.startActivityNormal(Setting.this, UserStatusActivity.class, null);
			} else {
				UIFunc.startActivityNormal(Setting.this, LoginActivity.class, null);
			}
		}
	};

	private DialogInterface.OnClickListener languageAlertDialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Choosing the current language changes nothing and leaves the dialog open. Only a
			// different choice updates the locale, the widgets and the footer, and then closes the
			// dialog.
			UserSettings.setLanguage(whichButton);
			if (g_curLanguage != UserSettings.getLanguage()) {
				// reset app language
				UserSettings.updateAppLocale(Setting.this);
				g_curLanguage = UserSettings.getLanguage();
				setWidgetText();
				UIFunc.initFooterWebView(Setting.this);
				dialog.dismiss();
			}
		}
	};

	private DialogInterface.OnClickListener fontsizeAlertDialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// As with language, picking the current font size leaves the dialog open. A different
			// choice redraws the page fonts and closes it.
			UserSettings.setFontPosition(whichButton);
			if (g_curFontIndex != UserSettings.getFontPosition()) {
				g_curFontIndex = UserSettings.getFontPosition();
				setWidgetFontsize();
				dialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		g_initialLanguage = UserSettings.getLanguage();
		g_curLanguage = g_initialLanguage;
		g_initialFontIndex = UserSettings.getFontPosition();
		g_curFontIndex = g_initialFontIndex;
		g_initialPushAlertEnable = UserSettings.isPushAlertEnable();

		createLayout();
		UIFunc.initFooterWebView(this);
	}

	@Override
	protected void onDestroy() {
		// The settings are saved before reloadUI so that the change job is posted only after
		// persistence has been asked for.
		super.onDestroy();
		UIFunc.stopFooterWebView(this);
		UserSettings.savePersistenceSettings();
		reloadUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Text is refreshed on every resume, since screens such as the set-top box unbind or the
		// login may have changed its state.
		setWidgetText();
		updateSessionStatus();
	}
	
	private void updateSessionStatus() {
		// The progress dialog is dismissed in both callbacks. Only a received response redraws the
		// account status, so a failure leaves what setWidgetText already showed.
		showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);
		updateSession(new WebTvApiRequest.Callback() {
			@Override
			public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType requestType, String result) {
				UpdateSessionResponseHandler updateSession = new UpdateSessionResponseHandler();
				updateSession.parseResponse(result);
				dismissProgressDialog();
				initUserStatus();
			}
			
			@Override
			public void onFailure(WebTvApiRequest.WebTvApiRequestType requestType, String result) {
				dismissProgressDialog();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void reloadUI() {
		// The job is posted only when something changed. For example, if the language went from 0
		// to 1 and the font stayed the same, only the language flag is set, which is what changeUI
		// overrides such as SearchVODDetailActivity's read through isLangChanged.
		if (g_initialLanguage != g_curLanguage
				|| g_initialFontIndex != g_curFontIndex) {

			UIChangedSettings uics = new UIChangedSettings();

			final Job job = new Job(JobType.UI_SETTING_CHANGED);
			job.scheduleToQueueHead();

			if (g_initialLanguage != g_curLanguage) {
				uics.setLangChanged(true);
			}

			if (g_initialFontIndex != g_curFontIndex) {
				uics.setFontSizeChanged(true);
			}

			job.set(JRParam.UI_CHANGED_SETTINGS, uics);
			job.sendToTarget();

		}
	}

	private void createLayout() {
		findViewById(R.id.languageSelectButton).setOnClickListener(
				languageSelectClickListener);
		findViewById(R.id.fontsizeSelectButton).setOnClickListener(
				fontsizeSelectClickListener);
		findViewById(R.id.notificationListOption).setOnClickListener(
				notificationListClickListener);
		findViewById(R.id.pushAlertCheck).setOnClickListener(
				pushAlertCheckClickListener);
		findViewById(R.id.stbConnectLayout).setOnClickListener(
				stbConnectClickListener);
		findViewById(R.id.setting_user_layout).setOnClickListener(
				userStatusClickListener);

		// Listeners are wired first, then every widget is filled from the current settings.
		refreshLanguage();
		setWidgetText();
		setWidgetFontsize();
		setPushAlertCheck(UserSettings.isPushAlertEnable());
	}

	private void refreshLanguage() {
		FONTSIZE_OPTIONS[0] = getString(R.string.setting_font_size_spinner_0);
		FONTSIZE_OPTIONS[1] = getString(R.string.setting_font_size_spinner_1);
		FONTSIZE_OPTIONS[2] = getString(R.string.setting_font_size_spinner_2);
	}

	private void setWidgetText() {
		// The font labels are rebuilt in the current language before fontsizeSelected is read from
		// them, so a language switch also translates the chosen font size.
		refreshLanguage();
		final boolean stbInfoExist = UserSettings.isStbInfoExist();

		((TextView) findViewById(R.id.settingsTitle))
				.setText(R.string.option_menu_settings);
		((TextView) findViewById(R.id.languageOption))
				.setText(R.string.LANGUAGE_TITLE);
		((TextView) findViewById(R.id.languageSelected))
				.setText(LANGUAGE_OPTIONS[g_curLanguage]);
		((TextView) findViewById(R.id.fontsizeOption))
				.setText(R.string.FONT_TITLE);
		((TextView) findViewById(R.id.fontsizeSelected))
				.setText(FONTSIZE_OPTIONS[g_curFontIndex]);
		((TextView) findViewById(R.id.notificationListOption))
				.setText(R.string.NOTIFICATIONLIST_TITLE);
		((TextView) findViewById(R.id.pushAlert))
				.setText(R.string.PUSHALERT_TITLE);
		((TextView) findViewById(R.id.connectStb))
				.setText(R.string.CONNECTSTB_TITLE);
		((TextView) findViewById(R.id.connectStbState))
				.setText(stbInfoExist ? R.string.connstb_state_connected
						: R.string.connstb_state_disconnected);

		// The disconnect hint appears only while a box is bound. GONE removes its space otherwise.
		findViewById(R.id.stbDisconnectHint).setVisibility(
				stbInfoExist ? View.VISIBLE : View.GONE);
		initUserStatus();
	}
	
	private void initUserStatus() {
		boolean isLogin = NowIDLoginStatus.getInstance().isLoggedIn();
		// An account counts as bound only when the value is non-empty and not "N/A" in any letter
		// case. This gives three states: logged out, logged in without a bound account, and logged
		// in and bound.
		boolean hasBindAccount = !TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa()) && !"N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa());
		if (!isLogin || !hasBindAccount) {
			((TextView) findViewById(R.id.setting_user_account))
			.setText(R.string.user_account);
			if (isLogin) {
				((TextView) findViewById(R.id.setting_user_status))
				.setText(R.string.user_login_notBind);
			} else {
				((TextView) findViewById(R.id.setting_user_status))
				.setText(R.string.user_not_login);
			}
		} else {
			((TextView) findViewById(R.id.setting_user_account))
			.setText(R.string.user_account);
			((TextView) findViewById(R.id.setting_user_status))
			.setText(R.string.user_logined);
		}
		((TextView) findViewById(R.id.setting_user_account))
		.setOnClickListener(userStatusClickListener);
	}

	private void setWidgetFontsize() {
		TextView tvFontsize = (TextView) findViewById(R.id.fontsizeSelected);
		tvFontsize.setText(FONTSIZE_OPTIONS[g_curFontIndex]);
		// The new size is applied to every child of the page root, not only to the selected-size
		// label.
		UIFunc.changeChildViewFontSize((ViewGroup) findViewById(R.id.pageRootLayout));
	}

	private void setPushAlertCheck(boolean isEnable) {
		// Platform checkbox drawables show the state, since the control is an ImageView and not a
		// CheckBox.
		int pushAlertCheckImage = (isEnable) ? android.R.drawable.checkbox_on_background
				: android.R.drawable.checkbox_off_background;
		ImageView ivPushAlertCheck = (ImageView) findViewById(R.id.pushAlertCheck);
		ivPushAlertCheck.setImageResource(pushAlertCheckImage);
	}

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	protected static final int UPDATE_SESSION_COMPLETE = 0;
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		// This screen adds no job types of its own, so only the shared handling in
		// handleCommonResponse applies.
		public void handleMessage(Message msg) {

			Response g_msgR = new Response(msg);
			JobType g_curJT = g_msgR.getJobType();

			if (handleCommonResponse(g_curJT, g_msgR)) {
				return;
			}
		}
	};

}
