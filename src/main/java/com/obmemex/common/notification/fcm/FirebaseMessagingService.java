/*
 * Handles FCM events. A new token is cached in shared preferences and sent to the user-setting
 * server. Service creation sets up the notification settings and, on a background thread, copies
 * server-side settings into the shared settings instance and saves them to a file. Each data
 * message that has a "content" field becomes a system notification plus a launch of
 * NotificationAlertActivity, unless the "pushAlertOn" preference is false. The tap action is
 * chosen by checking, in order, for a broadcast receiver, then a matching activity, then the app's
 * launch intent.
 */
package com.obmemex.common.notification.fcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.obmemex.common.notification.AppPushSetting;
import com.obmemex.common.notification.NotificationAlertActivity;
import com.obmemex.common.notification.NotificationServiceSetting;
import com.obmemex.common.notification.log.PLog;
import com.obmemex.common.notification.usersetting.UserSettingHelper;

import java.io.File;
import java.util.List;

/**
 * Receives FCM messages and token updates, and shows them as notifications.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private final static String TAG = "FirebaseMessagingService";



    @Override
    public void onNewToken(String IID) {
        super.onNewToken(IID);
        android.util.Log.i(getClass().getSimpleName(), "onTokenRefresh(): IID=" + IID);

        // save the token to shared preference as cache
        getSharedPreferences(getClass().getPackage().getName(), 0).edit().putString("IID", IID).apply();

        // The token is cached under key "IID", in preferences named after this class's package,
        // before it is sent to the server.
        UserSettingHelper.saveRegIdToServer(this, IID);
    }


    @Override
    public void onCreate() {
        PLog.d(FirebaseMessagingService.this, TAG, "NotificationService onCreate" );
        // Settings are initialized and this class is registered on the calling thread before the
        // worker below starts.
        NotificationServiceSetting.init(FirebaseMessagingService.this);
        NotificationServiceSetting.registerServiceClass(getClass());

        new Thread() {
            @Override
            public void run() {
                // The server calls run on a separate thread so onCreate returns without waiting.
                // The thread first re-sends the current token, then fetches the server settings.
                UserSettingHelper.saveRegIdToServer(FirebaseMessagingService.this, FirebaseInstanceId.getInstance().getToken());
                File setting_file = getFileStreamPath("NotificationServiceSetting.ini");
                // This fresh object is replaced by the next line's result, which the null check
                // below allows to be null.
                AppPushSetting appsetting = new AppPushSetting();
                appsetting = NotificationServiceSetting.getServerServiceSetting(FirebaseMessagingService.this);

                if (appsetting != null && !appsetting.equals("")) {
                    //Update the setting from server side
                    NotificationServiceSetting.getNotificationServiceSettingInstance().setNumOfNotice(appsetting.getNumOfNotice());
                    NotificationServiceSetting.getNotificationServiceSettingInstance().setShowDialogNum(appsetting.getShowDialogNum());
                    NotificationServiceSetting.getNotificationServiceSettingInstance().setDisplayNum(false);
                    NotificationServiceSetting.getNotificationServiceSettingInstance().getFcmSetting().setSenderId(appsetting.getFcmSetting().getSenderId());
                    NotificationServiceSetting.getNotificationServiceSettingInstance().getFcmSetting().setSenderName(appsetting.getFcmSetting().getSenderName());
                    NotificationServiceSetting.getNotificationServiceSettingInstance().getWatchdogSetting().setTimeInterval(appsetting.getWatchdogSetting().getTimeInterval());

                    NotificationServiceSetting.getNotificationServiceSettingInstance().setFlagAutoClear(appsetting.isFlagAutoClear());
                    // Persists the updated instance to NotificationServiceSetting.ini in the app's
                    // private files directory.
                    NotificationServiceSetting.saveServiceSetting(setting_file);

                    // Any exception in this block is logged rather than thrown, so the thread
                    // still ends normally.
                    try {
                        if (!appsetting.getFcmSetting().getSenderId().equals(NotificationServiceSetting
                                .getNotificationServiceSettingInstance().getFcmSetting())) {
                            FirebaseMessaging.getInstance();
                        }
                    } catch (Exception err) {
                        Log.e(TAG,err.toString());
                    }
                } else PLog.d(FirebaseMessagingService.this, TAG, "Server no data for AppPushSetting");
            }
        }.start();
        super.onCreate();
    }



    @Override
    public void onMessageReceived(final RemoteMessage message) {
        Log.i(getClass().getSimpleName(), "onMessageReceived: " + message);

        // Builds a single log line from the data pairs, for example "content-Hello || id-7 || ".
        String allData = "";
        for (String key : message.getData().keySet()) {
            allData += key + "-";
            allData += message.getData().get(key) + " || ";
        }
        Log.i(TAG, allData);
        // Messages without a "content" data key are dropped, and no notification is shown.
        if (!message.getData().containsKey("content")) return;


        // See if the switch is on
        if (getSharedPreferences(getPackageName(), 0).getBoolean("pushAlertOn", true)) {
            // Runs when pushAlertOn is true or was never written, because the default is true.
            try {
                PackageManager packageManager = getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);

                // Every data pair is copied in as an extra, so whichever target handles the tap
                // receives the whole payload. setPackage limits resolution to this app.
                Intent responseIntent = new Intent(PushTokenHelperFCM.PushPopupAlertReceiver);
                responseIntent.setPackage(getPackageName());

                for (String key : message.getData().keySet()) {
                    responseIntent.putExtra(key, message.getData().get(key));
                }

                PendingIntent pendingIntent;
                // Picks the tap target. A broadcast receiver for the RESPOND action is used if
                // this app has one; otherwise an activity that handles the action; otherwise the
                // app's launch intent carrying the same extras.
                if (packageManager.queryBroadcastReceivers(responseIntent, 0).size() == 0) {
                    List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(responseIntent, 0);

                    if (resolveInfo.size() == 0) { // startActivity with package
                        responseIntent = packageManager.getLaunchIntentForPackage(getPackageName()).putExtras(responseIntent);
                        // FLAG_ONE_SHOT lets the pending intent fire only once. Request code 0 is
                        // used in every branch.
                        pendingIntent = PendingIntent.getActivity(this, 0, responseIntent, PendingIntent.FLAG_ONE_SHOT);

                    } else { // startActivity with component
                        // Rebuilt as an explicit intent for the first matching activity, keeping
                        // the action and extras and adding NEW_TASK.
                        responseIntent = new Intent(responseIntent.getAction())
                                .setComponent(new ComponentName(getPackageName(), resolveInfo.get(0).activityInfo.name))
                                .putExtras(responseIntent)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        pendingIntent = PendingIntent.getActivity(this, 0, responseIntent,
                                PendingIntent.FLAG_ONE_SHOT);
                    }

                } else {
                    // sendBroadcast
                    pendingIntent = PendingIntent.getBroadcast(this, 0, responseIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                }

                // The title is the app's label, the icon is the app icon and the text is the
                // "content" value.
                final Notification.Builder builder = new Notification.Builder(this).setSmallIcon(applicationInfo.icon)
                        .setContentTitle(applicationInfo.loadLabel(packageManager))
                        .setContentText(message.getData().get("content"))
                        .setContentIntent(pendingIntent);

                // BigTextStyle exists from API 16 on, so the expanded view that shows the full
                // content is set only there. The Runnable carries the TargetApi annotation for
                // that call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    new Runnable() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void run() {
                            builder.setStyle(new Notification.BigTextStyle().bigText(message.getData().get("content")));
                        }
                    }.run();
                }

                Notification notification = builder.getNotification();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

                // A collapse key of exactly "collapse" clears all of this app's shown
                // notifications before the new one is posted.
                if ("collapse".equals(message.getCollapseKey())) notificationManager.cancelAll();

                // The tag is the message id, and the id is the low 32 bits of the current time in
                // milliseconds, so successive messages normally get separate entries.
                notificationManager.notify(message.getMessageId(), (int) System.currentTimeMillis(), notification);

                // Right after posting, NotificationAlertActivity is started with the same payload
                // extras. NEW_TASK is required to start an activity from a service context.
                responseIntent = new Intent(this, NotificationAlertActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                for (String key : message.getData().keySet()) {
                    responseIntent.putExtra(key, message.getData().get(key));
                }
                startActivity(responseIntent);

            } catch (PackageManager.NameNotFoundException e) {
                // Only getApplicationInfo for this app's own package can throw this. That happens
                // before anything is posted, so nothing is shown and only the stack trace is
                // printed.
                e.printStackTrace();
            }

        } else Log.i(TAG, "Push alert not enabled, ignoring message");
    }
}
