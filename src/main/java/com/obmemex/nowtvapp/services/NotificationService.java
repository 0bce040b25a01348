/*
 * Schedules and shows program reminder notifications. The static setAlarmCallback packs the
 * program data into extras and sets a wake-up alarm, at start minus the alert lead, that starts
 * this service. onStartCommand, or the older onStart, passes the intent to handleCommand, which
 * unpacks the extras, posts a status-bar notification that opens AppStart with the program
 * details, and vibrates. requestCode serves as both the PendingIntent request code and the
 * notification id, so distinct codes keep reminders apart and a repeated code replaces the earlier
 * one.
 */
package com.obmemex.nowtvapp.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;

import com.selnelix.accessories.notification.NotificationInfo;
import com.selnelix.util.Constants;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppStart;

@Deprecated
public class NotificationService extends Service
{
	@Override  
	public void onCreate() {
	   super.onCreate();
	}

	@Override
	public void onDestroy() {
	   super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		handleCommand(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		handleCommand(intent);
		
		// Not recreated after being killed; each alarm delivers its own start intent.
		return Service.START_NOT_STICKY;
	}
	
	private void handleCommand(Intent intent) 
	{
		// A null intent is possible when the system restarts the service, and there is nothing to
		// show.
		if (intent == null)		// Handle the case of the system restarting the Service after it was killed.
			return;
			
	    Bundle extras = intent.getExtras();
	    if (extras==null || extras.isEmpty()) return;
	    
	    Constants.setPackageName(this.getPackageName());
	      
	    String key = extras.getString("key");
		String channelText = extras.getString("channelText");
		String programDetail = extras.getString("programDetail");
		long start = extras.getLong("start");
		// setAlarmCallback stores the enum's ordinal, so the enum order must stay the same on both
		// sides.
		NotificationInfo.AlertPeriod alert = NotificationInfo.toAlertPeriod(extras.getInt("alert"));
		int requestCode = extras.getInt("requestCode");
		
		// Both texts are required; if either is missing, nothing is posted and there is no
		// vibration.
		if (Strings.isNullOrEmpty(channelText) || Strings.isNullOrEmpty(programDetail))
			return;

		setupNotificationBar(key, channelText, programDetail, requestCode, start, alert);
		
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(300);
	}

	private void setupNotificationBar(String key, String channelText, String programDetail, 
			int requestCode, long start, NotificationInfo.AlertPeriod alert) 
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String appname = getString(R.string.app_name);
		long when = System.currentTimeMillis();
		
		String programName = NotificationInfo.getProgramName(programDetail);
		// Gives "channelText - message"; an alert period other than the three mapped ones leaves
		// an empty message after the dash.
		CharSequence expendCntText = channelText + " - " + getAlertPeriodMessage(alert);
		
		// Extras for AppStart: the channel text is split into id and name, and start is sent as a
		// string rather than the long received.
		Bundle bundle=new Bundle();
		bundle.putString("channelId", NotificationInfo.getChannelId(channelText)); 
		bundle.putString("channelName", NotificationInfo.getChannelName(channelText)); 
		bundle.putString("programDetail", NotificationInfo.getProgramName(programDetail)); 
		bundle.putString("key", key);
		bundle.putString("start", Long.toString(start));
		bundle.putInt("requestCode", requestCode);
		
		Intent openIntent = new Intent(this, AppStart.class);
		openIntent.putExtras(bundle);
		// NEW_TASK is needed to start an activity from a service; CLEAR_TOP with SINGLE_TOP reuses
		// an AppStart instance already on top, which then receives these extras through
		// onNewIntent.
		openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

		// With flags 0, an existing PendingIntent with the same request code and an intent
		// differing only in extras is returned with its old extras, so distinct requestCodes keep
		// each program's data.
		PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode, openIntent, 0);
		
		Notification notification = null;
		
		notification = new Notification.Builder(this).setSmallIcon(R.drawable.state_icon_white)
				.setTicker(programDetail).setWhen(when).setContentTitle(appname)
				.setContentText(expendCntText).setContentIntent(contentIntent).build();
		// The notification is removed when tapped; DEFAULT_ALL adds the default sound, vibration
		// and lights.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_ALL;
		
		notificationManager.notify(requestCode, notification);
	}
	
	private String getAlertPeriodMessage(NotificationInfo.AlertPeriod alert) 
	{
		// Maps the three supported periods to status-bar texts; any other value yields an empty
		// string.
		if (alert == NotificationInfo.AlertPeriod.five_minutes)
			return getString(R.string.notification_status_bar_1);
		else if (alert == NotificationInfo.AlertPeriod.fifteen_minutes)
			return getString(R.string.notification_status_bar_2);
		else if (alert == NotificationInfo.AlertPeriod.thirdty_minutes)
			return getString(R.string.notification_status_bar_3);
		
		return "";
	}
	
	public static void setAlarmCallback(
			Context context,
			String key,
			String channelText,
			String programDetail, 
			int requestCode,
			long start, 
			NotificationInfo.AlertPeriod alert) 
	{
	    Bundle bundle=new Bundle();
	    bundle.putString("key", key);
	    bundle.putString("channelText", channelText);
	    bundle.putString("programDetail", programDetail);
	    bundle.putLong("start", start);
	    bundle.putInt("requestCode", requestCode);
	    // Stored as an ordinal; handleCommand turns it back with toAlertPeriod.
	    bundle.putInt("alert", alert.ordinal());
	    
	    Intent intent = new Intent(context, NotificationService.class);
	    intent.putExtras(bundle);
	    
	    // Example: start 20:00 with a five-minute alert gives a fire time of 19:55.
	    long displTime = start - NotificationInfo.getAlertTime(alert);
	    
		// Setting an alarm again with a matching PendingIntent replaces the earlier alarm for that
		// requestCode.
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Wall-clock time that wakes the device when the alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, displTime, pendingIntent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
	   // The service is only started, never bound.
	   return null;
	}

}
