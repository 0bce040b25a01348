package com.obmemex.common.notification.eventlistener;

import android.content.Context;

import com.obmemex.common.notification.NotificationMessage;

/**
 * Told about a received push message.
 */
public interface ReceiveNotificationListener {

    void onReceiveNotification(Context context, NotificationMessage message);
}
