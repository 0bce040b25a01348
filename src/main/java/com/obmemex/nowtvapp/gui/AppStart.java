package com.obmemex.nowtvapp.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.Strings;
import com.obmemex.nmal.Nmal;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.services.PushAlertService;
import com.obmemex.nowtvapp.utils.BuildConstants;
import com.obmemex.nowtvapp.utils.GAReporter;

/**
 * The launcher, also opened by reminder and push notifications. It sets up the app, boots the
 * EPG data in the background and then opens AppLanding with its own extras. When AppLanding is
 * already up, it only hands the notification's extras on to it.
 */
public class AppStart extends BaseNormalActivity {

	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			Response rsp = new Response(msg);
			JobType jobType = rsp.getJobType();

			if (handleCommonResponse(jobType, rsp)) {
				return;
			}

			if (jobType == JobType.BOOTUP) {
				dismissProgressDialog();
				// The user left the start page while booting.
				if (isFinishing()) {
					return;
				}
				if (rsp.isOK()) {
					UIFunc.startActivityKillSelf(AppStart.this, AppLanding.class, getIntent().getExtras());
				} else {
					showBootFailDialog();
				}
			}
		}
	};

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the base class registers this page, since the background controller and the
		// boot job use the application context.
		Constants.setApplication(getApplicationContext());
		Constants.setPackageName(getPackageName());
		super.onCreate(savedInstanceState);

		if (AppLanding.getInstance() != null) {
			// The app is running: a reminder's program detail is opened there.
			UIFunc.checkToLaunchProgramDetail(getIntent().getExtras(), 0);
			UIFunc.startActivityRecycleKillSelf(this, AppLanding.class, null);
			return;
		}

		UserSettings.getPersistenceSettings(this);
		UserSettings.updateAppLocale(this);
		// Before anything reads NowIDLoginStatus, which takes its context from Nmal.
		Nmal.init(getApplicationContext(), Constants.getDeviceId());
		GAReporter.initInstance(getApplicationContext());
		BuildConstants.init();
		try {
			AppConstants.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.d(e.toString());
		}

		setupPushAlert();

		showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);
		Job bootJob = new Job(JobType.BOOTUP, uiHandler);
		bootJob.scheduleToQueueHead();
		bootJob.sendToTarget();

		// The first day change; the controller schedules each next one itself.
		Job.killScheduledJob(JobType.UI_DAY_CHANGED);
		new Job(JobType.UI_DAY_CHANGED).sendAtAbsoluteTime(Strings.getDayStartInMillis(1) + 1L);
	}

	/**
	 * Push alerts are on until the user turns them off in Setting. The save also sends the push
	 * and language setting to the server.
	 */
	private void setupPushAlert() {
		if (!UserSettings.isPushAlertAlreadySet()) {
			UserSettings.setEnablePushAlert(true);
		}
		PushAlertService.enableService(this, UserSettings.isPushAlertEnable());
		UserSettings.savePersistenceSettings();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the extras of a notification tapped while booting for AppLanding.
		setIntent(intent);
	}

	/**
	 * The only button closes the app.
	 */
	private void showBootFailDialog() {
		AlertDialog alertDialog = getPopupDialog();
		alertDialog.setTitle(getString(R.string.record_notice_title));
		alertDialog.setMessage(getString(R.string.BOOT_NET_ERROR_TITLE));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_prompt_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alertDialog.show();
	}
}
