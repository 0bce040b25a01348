package com.obmemex.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * The push service. Its static helpers show a received message in the status bar and tell whether
 * the user has switched push alerts off.
 */
public class NotificationService extends Service {

    private static final String CHANNEL_ID = "com.obmemex.common.notification";

    /**
     * Posts the message as a status bar notification with the registered icon, ticker and title.
     * Tapping it opens the starting class. The message's bar id is the notification id, so a
     * message with the same id replaces the one shown.
     *
     * @param number count shown on the notification when number display is on; 0 shows none
     */
    public static void addNotify(Context context, NotificationMessage message, int number) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, NotificationServiceSetting.getStartingClass(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                message.getNotificationBarID(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int icon = NotificationServiceSetting.getIcon();
        if (icon == 0)
            icon = context.getApplicationInfo().icon;
        CharSequence title = NotificationServiceSetting.getContentTitle();
        if (title == null)
            title = context.getApplicationInfo().loadLabel(context.getPackageManager());

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon)
                .setTicker(NotificationServiceSetting.getTickerText())
                .setContentTitle(title)
                .setContentText(message.getContent())
                .setContentIntent(contentIntent)
                .setAutoCancel(NotificationServiceSetting.isFlagAutoClear());
        if (NotificationServiceSetting.getLargeIcon() != null)
            builder.setLargeIcon(NotificationServiceSetting.getLargeIcon());
        if (NotificationServiceSetting.isDisplayNum() && number > 0)
            builder.setNumber(number);

        manager.notify(message.getNotificationBarID(), builder.build());
    }

    /**
     * Reads the same "pushAlertOn" switch as the FCM service: preferences named after the
     * package, on unless set to false.
     */
    public static boolean userDisabledNotification(Context context) {
        return !context.getSharedPreferences(context.getPackageName(), 0)
                .getBoolean("pushAlertOn", true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
