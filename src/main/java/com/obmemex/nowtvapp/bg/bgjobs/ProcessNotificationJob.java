/*
 * Schedules or cancels a program reminder alarm and keeps the matching record in the local
 * notification database in step with it. For any alert period other than none, the earlier alarm
 * for the same program key is cancelled, a new one is set through NotificationService with a
 * request code from user settings, and the record is stored with that code. With none, the alarm
 * is cancelled and the record is deleted. The database manager is opened and closed within each
 * run, OK is always returned, and the response carries only the program key.
 */
package com.obmemex.nowtvapp.bg.bgjobs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selnelix.accessories.notification.NotificationInfo;
import com.selnelix.db.ProgramNotificationManager;
import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.ResErrNum;
import com.obmemex.nowtvapp.services.NotificationService;

/**
 * This class implement job to set or cancel program notification alarms
 * 
 */
public class ProcessNotificationJob {

	private Job job = null;

	/**
	 * Constructor
	 * 
	 * @param job
	 *            input job from main thread
	 */
	public ProcessNotificationJob(Job job) {
		this.job = job;
	}

	/**
	 * Main function
	 * 
	 * @return error no
	 */
	public int run() {

		Context context = null;
		NotificationInfo notificationinfo = null;
		long startTime = 0;
		ProgramNotificationManager notificationManager = null;
		int requestCode = 0;

		notificationinfo = (NotificationInfo) job
				.get(JRParam.NOTIFICATION_INFO);
		
		context = Constants.getApplication();
		// The manager must stay open through the cancel lookup and the put or delete; it is closed
		// once either branch is done.
		notificationManager = new ProgramNotificationManager(context,
				"nowtvappCache.db");

		if (notificationinfo.getAlert() != NotificationInfo.AlertPeriod.none) {
			// When NOTIFY_NOW is present, the alarm fires 10 seconds from now rather than at the
			// program start, which is otherwise parsed with 0 as the fallback.
			if (job.get(JRParam.NOTIFY_NOW) == null) {
				startTime = Strings.toLong(notificationinfo.getStart(), 0L);
			} else {
				startTime = System.currentTimeMillis() + (10 * 1000);
			}
			
			requestCode = getRequestCodeFromSP();

			// The cancel has to run before put, because it reads the old record's request code,
			// and put would replace that code with the new one.
			cancelCurrentProgramAlarm(context, notificationManager,
					notificationinfo.getKey());

			NotificationService.setAlarmCallback(context,
					notificationinfo.getKey(), notificationinfo
							.getChannelText(), notificationinfo
							.getProgramDetail(), requestCode, startTime,
					notificationinfo.getAlert());
			// The stored request code lets a later run rebuild the same PendingIntent and cancel
			// this alarm.
			notificationinfo.setRequestCode(String.valueOf(requestCode));
			notificationManager.put(notificationinfo);
		} else {
			cancelCurrentProgramAlarm(context, notificationManager,
					notificationinfo.getKey());
			notificationManager.deleteNotificationByKey(notificationinfo
					.getKey());
		}
		notificationManager.close();
		int errChk = ResErrNum.OK.ordinal();

		makeResponse(notificationinfo);
		return errChk;
	}

	/**
	 * Make Response to Main Activity
	 * 
	 * @param notificationinfo
	 *            NotificationInfo
	 */
	private void makeResponse(NotificationInfo notificationinfo) {

		Response rsp = new Response(job.getUiHandler(), job.getJobType());

		rsp.set(JRParam.PROGRAM_KEY, notificationinfo.getKey());
		rsp.sendToTarget();
	}


	/**
	 * Reads the alert request code from user settings and saves the settings before returning it.
	 */
	private int getRequestCodeFromSP() {
		int requestCode = 0;
		requestCode = UserSettings.getAlertRequestCode();
		UserSettings.savePersistenceSettings();
		return requestCode;
	}

	/**
	 * Rebuilds a PendingIntent from the request code stored for the key and the same
	 * NotificationService intent, because AlarmManager.cancel matches alarms on both. Returns
	 * false without cancelling when there is no record or no stored code.
	 */
	private boolean cancelCurrentProgramAlarm(Context context,
			ProgramNotificationManager notificationManager, String key) {

		NotificationInfo info = null;
		Intent intent = new Intent(context, NotificationService.class);
		PendingIntent pIntent = null;
		AlarmManager alarmManager = null;
		String requestCode = null;
		info = notificationManager.getNotificationInfoByKey(key);
		if (info == null) {
			AppLog.d("cancelCurrentProgramAlarm() Notification List not found!");
			return false;
		}
		requestCode = info.getRequestCode();
		if(requestCode == null){
			return false;
		}
		pIntent = PendingIntent.getService(context, Strings
				.toInt(requestCode, 0), intent, 0);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);
		return true;
	}
}
