package com.obmemex.common.notification;

import android.content.Context;

/**
 * An app's own way of showing a push message, registered by class name through
 * NotificationServiceSetting.registerCustomNotificationClass and built with its public no-argument
 * constructor. Each method returns false when it did not show the message, and the default status
 * bar entry or dialog is shown instead.
 */
public interface CustomNotification {

    boolean showNotificationBar(Context context, NotificationMessage message);

    boolean showNotificationDialog(Context context, NotificationMessage message);
}
