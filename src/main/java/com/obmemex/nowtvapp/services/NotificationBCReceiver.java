/*
 * On boot completion, reloads the saved program reminders from the local cache database and sets
 * an alarm again for each one whose alert moment is still ahead. It then starts or stops the push
 * alert service according to the persisted user setting. loadNotiInfoMap opens the database
 * manager, reads every entry and closes it. setupNotifications filters the entries and hands each
 * survivor to NotificationService.setAlarmCallback.
 */
package com.obmemex.nowtvapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnelix.accessories.notification.NotificationInfo;
import com.selnelix.db.ProgramNotificationManager;
import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.common.UserSettings;

import java.util.LinkedHashMap;

@Deprecated
public class NotificationBCReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only boot completion is handled; any other action does nothing.
		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
		{
            AppLog.d("onReceive(ACTION_BOOT_COMPLETED)");
			
			// Load Notification List from DB.
			LinkedHashMap<String, NotificationInfo> map=loadNotiInfoMap(context);
			// Setup Alarm.
			if(map!=null && map.size()>0)
			{
				setupNotifications(context, map);
			}
						
			// Restart push alert service.
			UserSettings.getPersistenceSettings(context);
			PushAlertService.enableService(context, UserSettings.isPushAlertEnable());
		}

	}
	
	// Load alarms for program notifications from DB
	private LinkedHashMap<String, NotificationInfo> loadNotiInfoMap(Context context)
	{
		ProgramNotificationManager pNotiMan = new ProgramNotificationManager(context, "nowtvappCache.db");
		LinkedHashMap<String, NotificationInfo> map = pNotiMan.getAllNotification();
		pNotiMan.close();
		return map;
	}
	
	private void setupNotifications(Context context, LinkedHashMap<String, NotificationInfo> map)
	{
		for(NotificationInfo noti : map.values())
		{
			long notiTime = NotificationInfo.getAlertTime(noti.getAlert());
			// An alert time of 0 means no lead period, so no alarm is set.
			if(notiTime==0)continue;
			long startTime=Strings.toLong(noti.getStart(), 0);
			// Skips reminders whose alert moment has passed: start 20:00 with a 15-minute lead
			// (900000 ms) is skipped at 19:50, since 19:50 >= 19:45; an unparsable start becomes 0
			// and is always skipped.
			if(System.currentTimeMillis()>=(startTime-notiTime))continue;
			NotificationService.setAlarmCallback(context, noti.getKey(), 
					noti.getChannelText(), noti.getProgramDetail(), 
					Strings.toInt(noti.getRequestCode(), 0), 
					startTime, noti.getAlert());
		}
	}
	
}
