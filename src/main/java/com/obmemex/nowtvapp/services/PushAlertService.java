/*
 * Static helpers that start or stop the service identified by this class and check whether it
 * runs. enableService(true) first loads persisted user settings and configures
 * NotificationServiceSetting: starting activity, app id, icon, poll interval, title, ticker text
 * and auto-clear. It then calls startService. enableService(false) only calls stopService.
 * isRunning scans the running services for this class's full name.
 */
package com.obmemex.nowtvapp.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.Strings;
import com.obmemex.common.notification.NotificationServiceSetting;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.AppConfigInfo;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.gui.AppStart;

@Deprecated
public class PushAlertService
{
	private static final String NOTIFICATION_BAR_FLASH = "now TV";

	private static final String NOTIFICATION_TITLE = "now TV";

	/**
	 * Called by enableService before startService, so that configuration is done before the start
	 * request.
	 */
	private static void initService(Context context)
	{
		// get persistence setting
		UserSettings.getPersistenceSettingsIfNotGetYet(context);
		
		Constants.setPackageName(context.getPackageName());
		NotificationServiceSetting.init(context);
		
		// AppStart is registered as the class to start; it is also the activity that program
		// reminders open.
		NotificationServiceSetting.registerStartingClass(AppStart.class);
		
		NotificationServiceSetting.registerAppId("3");
		NotificationServiceSetting.setIcon(R.drawable.launcher_icon);
		
		NotificationServiceSetting.setNumOfNotice(-1);
		
		NotificationServiceSetting.setShowDialogNum(1);
		
		// The poll interval comes from app configuration; isRunning logs the same value.
		NotificationServiceSetting.setTimeInterval(AppConfigInfo.PUSHALERT_POLL_INTERVAL_MS);
		
		NotificationServiceSetting.setDisplayNum(false);
		
		NotificationServiceSetting.setContentTitle(NOTIFICATION_TITLE);
		
		NotificationServiceSetting.setTickerText(NOTIFICATION_BAR_FLASH);
		
		NotificationServiceSetting.setFlagAutoClear(true);
	}
	
	public static void enableService(Context context, boolean enable)
	{
		// The same explicit intent identifies the service for both start and stop.
		final Intent intent = new Intent(context, PushAlertService.class);
		
		if (enable)
		{
			AppLog.d("start push alert service");
			PushAlertService.initService(context);
			context.startService(intent);
		}
		else
		{
			AppLog.d("stop push alert service");
			context.stopService(intent);
		}
	}
	
	public static boolean isRunning(Context context)
	{
		AppLog.d("POLL_INTERVAL_MS = " + AppConfigInfo.PUSHALERT_POLL_INTERVAL_MS);
		AppLog.d("PUSHALERT_SAVESETTING_URL = " + AppConstants.PUSHALERT_SAVESETTING_URL);
		
		String pushSvcClsName = Strings.getFullClassName(PushAlertService.class);
		
		final ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE as the limit asks for all running services; a match is by fully
		// qualified class name.
		for (ActivityManager.RunningServiceInfo svc : mngr.getRunningServices(Integer.MAX_VALUE))
		{
		    if (pushSvcClsName.equals(svc.service.getClassName()))
		    {
		        return true;
		    }
		}

		return false;
	}
	
	protected void registerServiceSetting()
	{
		initService();
	}
	
	private void initService()
	{
	}
}
